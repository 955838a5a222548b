package com.zalverel.listener;

/** Outcome of loading a page in a web view. */
public interface LoadUrlErrorListener {
    void onInternetError(String reason);

    void onAnotherError();

    void onAuthorizationError(String url);

    void onLoadError(String reason);

    void onLoadSuccessful();
}
