package com.zalverel.tasks;

/** Result of CashedDataSyncTask: the stored page, or none. */
public interface LoadCacheTaskResultCallback {
    void onCacheReceived(String data);

    void onCacheFailed();
}
