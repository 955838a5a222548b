package com.zalverel.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the posts calls: {"posts": [Post, ...]}.
 */
public class PostsResponseObject {

    @SerializedName("posts")
    public List<Post> postList;
}
