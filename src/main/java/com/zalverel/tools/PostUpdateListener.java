package com.zalverel.tools;

import com.zalverel.models.Post;

/** Told by PostNetworkStatusCommunicator when a post has been updated. */
public interface PostUpdateListener {
    void postUpdated(Post post, int id);
}
