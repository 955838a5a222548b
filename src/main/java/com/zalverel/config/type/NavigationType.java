package com.zalverel.config.type;

/**
 * Kind of a navigation entry. toString gives the name fromString reads back, so the type can
 * travel as a string in intents; an unknown name is a plain link.
 */
public enum NavigationType {
    HOMESCREEN, CATEGORY, PAGE, POST, LINK, OAUTHLINK, COMMENTS, FAVORITES, SEARCH, SETTINGS, LOGIN, REGISTRATION;

    public static NavigationType fromString(String name) {
        return TypeNames.find(values(), name, LINK);
    }

    @Override
    public String toString() {
        return TypeNames.of(this);
    }
}
