package com.zalverel.config.type;

/**
 * Row layout of native post lists; an unknown name gives the extended rows.
 */
public enum ListFormat {
    COMPACT, EXTENDED;

    public static ListFormat fromString(String name) {
        return TypeNames.find(values(), name, EXTENDED);
    }

    @Override
    public String toString() {
        return TypeNames.of(this);
    }
}
