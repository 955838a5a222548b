package com.zalverel.config;

/**
 * Base of the settings read from the config JSON. validateFields replaces what the JSON left out
 * (null) with defaults, so callers can use every value without null checks.
 */
public abstract class ConfigBase {

    public abstract void validateFields();

    protected String checkAndConfigure(String value) {
        return checkAndConfigure(value, "");
    }

    protected String checkAndConfigure(String value, String defaultValue) {
        return value != null ? value : defaultValue;
    }

    protected <T> T checkAndConfigure(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * The group kept (parsed or default) is validated in turn, so its own fields get defaults too.
     */
    protected ConfigBase checkAndConfigure(ConfigBase value, ConfigBase defaultValue) {
        ConfigBase group = value != null ? value : defaultValue;
        group.validateFields();
        return group;
    }
}
