package com.zalverel.config;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Toolbar colours (hex strings), read from the top level of the config JSON. An empty colour means
 * none is configured.
 */
public class InterfaceSettings {

    public static InterfaceSettings instance() {
        return Config.instance().interfaceSettings;
    }

    @SerializedName("background_color")
    private String backgroundColor;
    @SerializedName("background_text")
    private String backgroundText;

    public String getBackgroundColor() {
        return Objects.toString(backgroundColor, "");
    }

    public String getBackgroundText() {
        return Objects.toString(backgroundText, "");
    }
}
