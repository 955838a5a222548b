package com.zalverel.network;

/**
 * Outcome of a raw posts request: whether it worked, and the response text it returned.
 */
public class PermalinkResult {

    private final boolean success;
    private final String link;

    public PermalinkResult(boolean success, String link) {
        this.success = success;
        this.link = link;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getLink() {
        return link;
    }
}
