package com.zalverel.network;

import com.zalverel.models.Post;

/**
 * Outcome of a single-post request: whether it worked, and the post (null when not found).
 */
public class GetPostResult {

    private final boolean success;
    private final Post post;

    public GetPostResult(boolean success, Post post) {
        this.success = success;
        this.post = post;
    }

    public boolean isSuccess() {
        return success;
    }

    public Post getPost() {
        return post;
    }
}
