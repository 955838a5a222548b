/*
 * Reports a loaded list of posts, a load that found no posts, or a failure; the last two carry no
 * data.
 */
package com.zalverel.tasks;

import com.zalverel.models.PostListItem;

import java.util.List;

/** Result of PostsLoaderTask. */
public interface PostsLoaderCallback {
    void onLoadSuccessful(List<PostListItem> posts);

    void onNoPosts();

    void onLoadFailed();
}
