package com.zalverel.models;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.zalverel.sqlite.PostsEndpointTable;

import java.io.Serializable;

/**
 * A category of a post, from the post JSON's "categories" array, or a stored link row of
 * TB_Post_Category, which holds only the slug (there the endpoint URL the post was listed under).
 */
public class PostCategory implements Serializable {

    @SerializedName("category_id")
    public int category_id;

    @SerializedName("name")
    public String name;

    @SerializedName("slug")
    public String slug;

    public PostCategory(Cursor cursor) {
        slug = cursor.getString(PostsEndpointTable.NUM_CATEGORY_ENDPOINT);
    }
}
