package com.zalverel.config.type;

/**
 * Whether post lists are native screens or web pages; an unknown name gives native lists.
 */
public enum ListType {
    NATIVE, WEB;

    public static ListType fromString(String name) {
        return TypeNames.find(values(), name, NATIVE);
    }

    @Override
    public String toString() {
        return TypeNames.of(this);
    }
}
