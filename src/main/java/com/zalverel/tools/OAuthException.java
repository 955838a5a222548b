package com.zalverel.tools;

/**
 * Class for OAuth Exceptions.
 *
 */
public class OAuthException extends Exception {

    /**
     * Package-private, so only classes in com.zalverel.tools can create it.
     */
    OAuthException(final String message) {
        super(message);
    }

    OAuthException(final String message, final Throwable cause) {
        super(message,cause);
    }
}
