package com.zalverel.config.type;

import java.util.Locale;

/**
 * The config's enum strings are the constant names in lower case, matched without regard to case.
 */
final class TypeNames {

    private TypeNames() {
    }

    static <E extends Enum<E>> E find(E[] values, String name, E fallback) {
        if (name != null) {
            String trimmed = name.trim();
            for (E value : values) {
                if (value.name().equalsIgnoreCase(trimmed)) {
                    return value;
                }
            }
        }
        return fallback;
    }

    static String of(Enum<?> value) {
        return value.name().toLowerCase(Locale.ROOT);
    }
}
