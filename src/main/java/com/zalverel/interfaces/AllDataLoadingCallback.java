package com.zalverel.interfaces;

/** Result of a configuration download, reported on the main thread. */
public interface AllDataLoadingCallback {
    void onLoadedSuccessfully();

    void onLoadingFailed();
}
