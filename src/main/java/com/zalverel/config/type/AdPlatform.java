package com.zalverel.config.type;

/**
 * Ad network of the config's ad settings; an unknown name means no ads.
 */
public enum AdPlatform {
    ADMOB, FACEBOOK, DISABLED;

    public static AdPlatform fromString(String name) {
        return TypeNames.find(values(), name, DISABLED);
    }

    @Override
    public String toString() {
        return TypeNames.of(this);
    }
}
