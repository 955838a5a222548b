package com.zalverel.listener;

/** Start and end of resolving an internal link; the end may arrive on a worker thread. */
public interface InternalLinkLoadingListener {
    void onLoadingLinkStarted();

    void onLoadingLinkFinished();
}
