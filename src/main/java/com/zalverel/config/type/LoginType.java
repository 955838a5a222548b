package com.zalverel.config.type;

/**
 * What the app asks for before its content. Besides the names, the config may give a boolean-like
 * primitive: true or 1 (also as text) ask for a login; false, 0, an empty or an unknown value need
 * none.
 */
public enum LoginType {
    DISABLED, LOGIN, SUBSCRIPTION, LOGIN_SUBSCRIPTION, OAUTH, OAUTH_SUBSCRIPTION;

    public static LoginType fromString(String name) {
        if (name != null && (name.trim().equals("1") || name.trim().equalsIgnoreCase("true"))) {
            return LOGIN;
        }
        return TypeNames.find(values(), name, DISABLED);
    }

    @Override
    public String toString() {
        return TypeNames.of(this);
    }
}
