package com.zalverel.config.base;

/**
 * Colours (hex strings) and logo URL of one app theme. Every getter returns a non-null value.
 */
public interface IThemeSettings {
    String getBackgroundColor();

    String getCategoryTitleColor();

    String getHeaderColor();

    String getHeaderTextColor();

    String getTabColor();

    String getTabIconActiveColor();

    String getTabIconInactiveColor();

    String getActiveSwitchColor();

    String getActiveSwitchBackgroundColor();

    String getInactiveSwitchColor();

    String getInactiveSwitchBackgroundColor();

    String getLogo();
}
