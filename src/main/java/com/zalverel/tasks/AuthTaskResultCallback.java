/*
 * Carries either the server response of a successful authentication or a text message for a failed
 * one.
 */
package com.zalverel.tasks;

/** Result of AuthAsyncTask. */
public interface AuthTaskResultCallback {
    void onAuthSuccessful(AuthAsyncTask.ServerResponse response);

    void onAuthFailed(String message);
}
