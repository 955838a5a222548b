/*
 * Hands over the loaded Post, or signals a failure that carries no detail.
 */
package com.zalverel.tasks;

import com.zalverel.models.Post;

/** Result of LoadPostAsyncTask. */
public interface LoadPostTaskResultCallback {
    void onPostReceived(Post post);

    void onPostFailed();
}
