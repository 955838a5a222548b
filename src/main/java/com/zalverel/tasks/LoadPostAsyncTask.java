/*
 * Fetches one post by id, preferring the network and keeping the local posts table in step. When
 * offline, cancelled or when the API reports failure, it returns the database copy instead. The
 * result reaches the callback on the main thread unless the task was cancelled.
 */
package com.zalverel.tasks;

import android.os.AsyncTask;

import com.zalverel.application.BaseApplication;
import com.zalverel.models.Post;
import com.zalverel.network.GetPostResult;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.DatabaseFunctions;

public class LoadPostAsyncTask extends AsyncTask<Integer, Void, Post> {

    private final LoadPostTaskResultCallback mCallback;
    private final String endpoint;
    private ZalverelAPI api;

    public LoadPostAsyncTask(LoadPostTaskResultCallback callback, String endpoint) {
        mCallback = callback;
        this.endpoint = endpoint;
    }

    @Override
    protected void onPreExecute() {
        // Created on the main thread before doInBackground uses it.
        api = new ZalverelAPI();
    }

    @Override
    protected Post doInBackground(Integer... integers) {
        Integer id = integers[0];
        if (!isCancelled()) {
            if(CommonFunctions.hasInternet()) {
                GetPostResult postResult = api.getPostResult(id);
                if (postResult.isSuccess()) {
                    Post post = postResult.getPost();

                    PostsTable postsTable = new PostsTable(BaseApplication.getContext());
                    postsTable.open();

                    // A successful reply with no post removes the cached row as well, and the null
                    // then reaches onPostFailed rather than the database fallback.
                    if (post != null) {
                        postsTable.insertPostWithCheck(post, endpoint);
                    } else {
                        postsTable.removePost(id);
                    }

                    PostsTable.close();
                    return post;
                }
            }
        }
        return DatabaseFunctions.getPostFromDb(id);
    }

    @Override
    protected void onPostExecute(Post post) {
        if (isCancelled()) {
            return;
        }
        if (post != null) {
            mCallback.onPostReceived(post);
        } else {
            mCallback.onPostFailed();
        }
    }

}
