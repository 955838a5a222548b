package com.zalverel.config.type;

/**
 * Content of a bottom tab; an unknown name gives null and the tab is left out.
 */
public enum TabType {
    HOMESCREEN, LIST, LINK, SETTINGS, FAVORITES, SECTIONS;

    public static TabType fromString(String name) {
        return TypeNames.find(values(), name, null);
    }

    @Override
    public String toString() {
        return TypeNames.of(this);
    }
}
