/*
 * Loads one page of a post list, starting at offset, from the API and caches it in the database
 * under the list endpoint. On any exception it serves the cached page for the same endpoint and
 * offset instead. The callback hears of no posts, a list, or a failure; a task built without a
 * callback only refreshes the cache.
 */
package com.zalverel.tasks;

import android.os.AsyncTask;

import com.zalverel.models.Post;
import com.zalverel.models.PostListItem;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.tools.DatabaseFunctions;

import java.util.ArrayList;
import java.util.List;

public class PostsLoaderTask extends AsyncTask<Integer, Void, List<PostListItem>> {
    private String endpoint;
    private PostsLoaderCallback resultCallback;
    private int offset;

    /**
     * No callback is stored, so onPostExecute returns at once and the task only fills the cache.
     */
    public PostsLoaderTask(String endpoint) {
        if (endpoint != null) {
            offset = 0;
            this.endpoint = endpoint;
        }
    }

    public PostsLoaderTask(PostsLoaderCallback callback, String endpoint) {
        if (endpoint != null && callback != null) {
            offset = 0;
            this.endpoint = endpoint;
            this.resultCallback = callback;
        }
    }

    public PostsLoaderTask(PostsLoaderCallback callback, String endpoint, int offset) {
        if (endpoint != null && callback != null) {
            this.offset = offset;
            this.endpoint = endpoint;
            this.resultCallback = callback;
        }
    }

    @Override
    protected List<PostListItem> doInBackground(Integer... num) {
        try {
            ZalverelAPI api = new ZalverelAPI();
            // The API is queried at the /posts form of the endpoint, so feed/list becomes
            // feed/posts, while the cache below stays keyed by the original endpoint.
            ZalverelAPI.PermalinkResponse onlinePosts = api.getPostFromUrlRetrofit(endpoint.replace("/list", "/posts"), false, offset);

            List<PostListItem> postListItems = new ArrayList<>();

            // An empty online page is not cached and comes back as an empty list, which the
            // callback receives as onNoPosts.
            if (onlinePosts.posts.size() > 0) {
                DatabaseFunctions.storePostInDb(onlinePosts.posts, endpoint);
            }

            for (Post post: onlinePosts.posts) {
                postListItems.add(new PostListItem(post));
            }

            return postListItems;
        } catch (Exception e) {
            // fall back to posts cached in the database
            List<Post> dbPosts = DatabaseFunctions.getPostsFromDb(endpoint, offset);
            // If the cache also has nothing, null is returned and reported as onLoadFailed.
            if (dbPosts != null && dbPosts.size() > 0) {
                List<PostListItem> posts = new ArrayList<>();
                for (Post post: dbPosts) {
                    posts.add(new PostListItem(post));
                }

                return posts;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(List<PostListItem> posts) {
        if (resultCallback == null) {
            return;
        }

        // A NullPointerException thrown from inside a callback is turned into onLoadFailed.
        try {
            if (posts != null && posts.size() == 0) {
                resultCallback.onNoPosts();
            } else if (posts != null) {
                resultCallback.onLoadSuccessful(posts);
            } else {
                resultCallback.onLoadFailed();
            }
        } catch (NullPointerException e) {
            resultCallback.onLoadFailed();
        }
    }
}
