/*
 * Implements IThemeSettings for the dark theme from the config JSON. Each value has its default
 * twice: as the field initializer and again in its getter. A key absent from the JSON keeps the
 * initializer, because Gson builds the object with the implicit no-arg constructor. An explicit
 * JSON null overwrites the field with null, and the getter's Objects.toString fallback covers that
 * case. For example, "dark_tab_color": null gives "#1F1F1F". An empty string is not replaced:
 * "dark_tab_color": "" makes getTabColor() return "".
 */
package com.zalverel.config;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.base.IThemeSettings;

import java.util.Objects;

/**
 * The dark theme's colours (hex strings) and logo URL, read from the top level of the config JSON
 * under "dark_"-prefixed keys, as "dark_mode_enabled" is; the defaults are a near-black theme.
 */
public class DarkThemeSettings implements IThemeSettings {

    /**
     * Each field stays private and is read only through its getter, so the null fallback cannot be
     * skipped.
     */
    @SerializedName("dark_background_color")
    private String backgroundColor = "#121212";
    @SerializedName("dark_category_title_color")
    private String categoryTitleColor = "#BDBDBD";
    @SerializedName("dark_header_color")
    private String headerColor = "#1F1F1F";
    @SerializedName("dark_header_text_color")
    private String headerTextColor = "#FFFFFF";
    @SerializedName("dark_tab_color")
    private String tabColor = "#1F1F1F";
    @SerializedName("dark_tab_icon_active_color")
    private String tabIconActiveColor = "#FFFFFF";
    @SerializedName("dark_tab_icon_inactive_color")
    private String tabIconInactiveColor = "#757575";
    @SerializedName("dark_active_switch_color")
    private String activeSwitchColor = "#90CAF9";
    @SerializedName("dark_active_switch_background_color")
    private String activeSwitchBackgroundColor = "#42A5F5";
    @SerializedName("dark_inactive_switch_color")
    private String inactiveSwitchColor = "#BDBDBD";
    @SerializedName("dark_inactive_switch_background_color")
    private String inactiveSwitchBackgroundColor = "#616161";
    /**
     * An empty logo is both the default and the null fallback.
     */
    @SerializedName("dark_logo")
    private String logo = "";

    @Override
    public String getBackgroundColor() {
        return Objects.toString(backgroundColor, "#121212");
    }

    @Override
    public String getCategoryTitleColor() {
        return Objects.toString(categoryTitleColor, "#BDBDBD");
    }

    @Override
    public String getHeaderColor() {
        return Objects.toString(headerColor, "#1F1F1F");
    }

    @Override
    public String getHeaderTextColor() {
        return Objects.toString(headerTextColor, "#FFFFFF");
    }

    @Override
    public String getTabColor() {
        return Objects.toString(tabColor, "#1F1F1F");
    }

    @Override
    public String getTabIconActiveColor() {
        return Objects.toString(tabIconActiveColor, "#FFFFFF");
    }

    @Override
    public String getTabIconInactiveColor() {
        return Objects.toString(tabIconInactiveColor, "#757575");
    }

    @Override
    public String getActiveSwitchColor() {
        return Objects.toString(activeSwitchColor, "#90CAF9");
    }

    @Override
    public String getActiveSwitchBackgroundColor() {
        return Objects.toString(activeSwitchBackgroundColor, "#42A5F5");
    }

    @Override
    public String getInactiveSwitchColor() {
        return Objects.toString(inactiveSwitchColor, "#BDBDBD");
    }

    @Override
    public String getInactiveSwitchBackgroundColor() {
        return Objects.toString(inactiveSwitchBackgroundColor, "#616161");
    }

    @Override
    public String getLogo() {
        return Objects.toString(logo, "");
    }
}
