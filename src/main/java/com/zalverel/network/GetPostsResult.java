package com.zalverel.network;

import com.zalverel.models.Post;

import java.util.List;

/**
 * Outcome of a posts request: whether it worked, and the posts it gave (may be null).
 */
public class GetPostsResult {

    private final boolean success;
    private final List<Post> posts;

    public GetPostsResult(boolean success, List<Post> posts) {
        this.success = success;
        this.posts = posts;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<Post> getPosts() {
        return posts;
    }
}
