package com.zalverel.network;

/**
 * Outcome of a raw posts request: whether it worked, and the response text it returned.
 */
public class PermalinkResult {

    private final boolean success;
    private final String body;

    public PermalinkResult(boolean success, String body) {
        this.success = success;
        this.body = body;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getBody() {
        return body;
    }
}
