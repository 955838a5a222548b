package com.zalverel.tools;

/** Blocks and releases the user's interaction with a list while it loads. */
public interface UiLocker {
    void lockUI();

    void unlockUI();
}
