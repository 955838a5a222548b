package com.zalverel.config.type;

/**
 * Where an ad sits; an unknown name gives null.
 */
public enum AdPosition {
    HOMEPAGE_TOP, HOMEPAGE_BOTTOM, ARTICLE_TOP, ARTICLE_BOTTOM, LIST;

    public static AdPosition fromString(String name) {
        return TypeNames.find(values(), name, null);
    }

    @Override
    public String toString() {
        return TypeNames.of(this);
    }
}
