/*
 * Supplies the light theme's colours and logo URL for IThemeSettings callers. Each value has two
 * guards that give the same default: the field initializer covers a key missing from the JSON, and
 * the getter's fallback covers a key present with null. Both paths give the same result, so
 * changing a default means editing it in both places.
 */
package com.zalverel.config;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.base.IThemeSettings;

import java.util.Objects;

/**
 * The light theme's colours (hex strings) and logo URL, read from the config JSON's
 * "lightThemeSettings" object; the defaults are a white theme.
 */
public class LightThemeSettings implements IThemeSettings {

    /**
     * Gson builds this class through its no-argument constructor, so these initializers stay in
     * place for any key the JSON leaves out. An explicit JSON null overwrites the initializer with
     * null.
     */
    @SerializedName("background_color")
    private String backgroundColor = "#FFFFFF";
    @SerializedName("category_title_color")
    private String categoryTitleColor = "#757575";
    @SerializedName("header_color")
    private String headerColor = "#FFFFFF";
    @SerializedName("header_text_color")
    private String headerTextColor = "#000000";
    @SerializedName("tab_color")
    private String tabColor = "#FFFFFF";
    @SerializedName("tab_icon_active_color")
    private String tabIconActiveColor = "#000000";
    @SerializedName("tab_icon_inactive_color")
    private String tabIconInactiveColor = "#9E9E9E";
    @SerializedName("active_switch_color")
    private String activeSwitchColor = "#2196F3";
    @SerializedName("active_switch_background_color")
    private String activeSwitchBackgroundColor = "#90CAF9";
    @SerializedName("inactive_switch_color")
    private String inactiveSwitchColor = "#FAFAFA";
    @SerializedName("inactive_switch_background_color")
    private String inactiveSwitchBackgroundColor = "#9E9E9E";
    @SerializedName("logo")
    private String logo = "";

    /**
     * Only null falls back. A non-null value passes through untouched, so "background_color": ""
     * returns "" rather than "#FFFFFF".
     */
    @Override
    public String getBackgroundColor() {
        return Objects.toString(backgroundColor, "#FFFFFF");
    }

    @Override
    public String getCategoryTitleColor() {
        return Objects.toString(categoryTitleColor, "#757575");
    }

    @Override
    public String getHeaderColor() {
        return Objects.toString(headerColor, "#FFFFFF");
    }

    @Override
    public String getHeaderTextColor() {
        return Objects.toString(headerTextColor, "#000000");
    }

    @Override
    public String getTabColor() {
        return Objects.toString(tabColor, "#FFFFFF");
    }

    @Override
    public String getTabIconActiveColor() {
        return Objects.toString(tabIconActiveColor, "#000000");
    }

    @Override
    public String getTabIconInactiveColor() {
        return Objects.toString(tabIconInactiveColor, "#9E9E9E");
    }

    @Override
    public String getActiveSwitchColor() {
        return Objects.toString(activeSwitchColor, "#2196F3");
    }

    @Override
    public String getActiveSwitchBackgroundColor() {
        return Objects.toString(activeSwitchBackgroundColor, "#90CAF9");
    }

    @Override
    public String getInactiveSwitchColor() {
        return Objects.toString(inactiveSwitchColor, "#FAFAFA");
    }

    @Override
    public String getInactiveSwitchBackgroundColor() {
        return Objects.toString(inactiveSwitchBackgroundColor, "#9E9E9E");
    }

    /**
     * The default logo is the empty string, so unlike the colour getters, an empty result here is
     * the normal value when nothing is configured.
     */
    @Override
    public String getLogo() {
        return Objects.toString(logo, "");
    }
}
