package com.zalverel.config.type;

/**
 * Comments shown under articles; an unknown name turns comments off.
 */
public enum CommentsSystem {
    DISABLED, WORDPRESS, FACEBOOK, DISQUS;

    public static CommentsSystem fromString(String name) {
        return TypeNames.find(values(), name, DISABLED);
    }

    @Override
    public String toString() {
        return TypeNames.of(this);
    }
}
