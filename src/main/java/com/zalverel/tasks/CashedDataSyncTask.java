/*
 * Loads previously cached page content for a URL off the main thread and hands it to a callback,
 * with the navigation type deciding whether to look it up at all.
 */
package com.zalverel.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.zalverel.application.BaseApplication;
import com.zalverel.config.type.NavigationType;
import com.zalverel.models.PostListItem;
import com.zalverel.tools.DatabaseFunctions;

import java.util.List;

public class CashedDataSyncTask extends AsyncTask<Void, Void, String> {
    private final LoadCacheTaskResultCallback callback;
    private final String url;
    private final String type;
    private String data;

    public CashedDataSyncTask(String type, String url, LoadCacheTaskResultCallback callback) {
        this.type = type;
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        Context context = BaseApplication.getContext();

        // With a null type nothing is loaded and the callback gets onCacheFailed.
        if (type != null) {
            switch (NavigationType.fromString(type)) {
                // Favorites content is read only when at least one favorite post is stored, so an
                // empty favorites list reports a failure.
                case FAVORITES:
                    List<PostListItem> posts = DatabaseFunctions.getFavorites(context);
                    if (posts != null && posts.size() > 0) {
                        data = DatabaseFunctions.getCustomLinkContent(url);
                    }
                    break;
                case SEARCH:
                    if (!isLinksBrokenFilter() && (NavigationType.fromString(type) != NavigationType.SEARCH)) {
                        break;
                    }
                // Reached directly for other types and by falling through from SEARCH; a null from
                // the lookup is reported as onCacheFailed.
                default:
                    data = DatabaseFunctions.getCustomLinkContent(url);
            }
        }
        return data;
    }

    @Override
    protected void onPostExecute(String cache) {
        // A cancelled task reports neither success nor failure.
        if (isCancelled()) {
            return;
        }
        if (callback != null) {
            if (cache != null) {
                callback.onCacheReceived(cache);
            } else {
                callback.onCacheFailed();
            }
        }
    }

    /**
     * True for author-list URLs and inline data:image URLs.
     */
    private boolean isLinksBrokenFilter() {
        return url.contains("list?author") || url.contains("data:image");
    }
}
