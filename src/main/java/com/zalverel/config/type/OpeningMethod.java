package com.zalverel.config.type;

/**
 * How a link opens: in the app's web screen, in a custom tab or in the browser. An unknown name
 * gives null, which opens nothing.
 */
public enum OpeningMethod {
    NATIVE, INTERNAL, EXTERNAL;

    public static OpeningMethod fromString(String name) {
        return TypeNames.find(values(), name, null);
    }

    @Override
    public String toString() {
        return TypeNames.of(this);
    }
}
