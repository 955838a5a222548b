/*
 * Loads the next page of posts when a staggered grid is scrolled to its end. The loadingMore
 * view's visibility doubles as the in-flight flag. It is shown and the UI is locked before a
 * PostsLoaderTask starts, and every outcome hides it and unlocks again. Loaded posts go to the
 * OnPostsLoaded callback, and offset advances only on success.
 */
package com.zalverel.listener;

import android.os.AsyncTask;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalverel.models.PostListItem;
import com.zalverel.tasks.PostsLoaderCallback;
import com.zalverel.tasks.PostsLoaderTask;
import com.zalverel.tools.UiLocker;

import java.util.List;

public class ListPostRecyclerScrollListener extends RecyclerView.OnScrollListener {

    private final String endpoint;
    private final StaggeredGridLayoutManager layoutManager;
    private final View loadingMore;
    private final UiLocker uiLocker;
    private final OnPostsLoaded onPostsLoaded;
    /**
     * Number of posts already loaded, passed to the loader as the start of the next page.
     */
    private int offset;

    public ListPostRecyclerScrollListener(int offset, StaggeredGridLayoutManager layoutManager, String endpoint, View loadingMore, UiLocker uiLocker, OnPostsLoaded onPostsLoaded) {
        this.endpoint = endpoint;
        this.layoutManager = layoutManager;
        this.loadingMore = loadingMore;
        this.uiLocker = uiLocker;
        this.onPostsLoaded = onPostsLoaded;
        this.offset = offset;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Receives one first-visible position per span; the array has room for two spans.
        int[] spanIndexes = new int[2];
        int[] firstVisibleItems = layoutManager.findFirstVisibleItemPositions(spanIndexes);
        // Fires only when the grid cannot scroll further down and the first span does not start at
        // item 0, so a list that fits on screen never loads more; never while a page is loading.
        if (!recyclerView.canScrollVertically(1) && firstVisibleItems[0] != 0
                && loadingMore.getVisibility() != View.VISIBLE) {
            showLoad();
            uiLocker.lockUI();
            new PostsLoaderTask(new PostsLoaderCallback() {
                @Override
                public void onLoadSuccessful(List<PostListItem> data) {
                    // The new posts are handed on before the spinner is hidden and the UI
                    // unlocked.
                    onPostsLoaded.onLoaded(data);
                    hideLoad();
                    uiLocker.unlockUI();
                    // Advances by the batch size: offset 20 with 10 new posts becomes 30. On no
                    // posts or failure it stays the same, so the next scroll to the end asks for
                    // the same page again.
                    offset = offset + data.size();
                }

                @Override
                public void onNoPosts() {
                    hideLoad();
                    uiLocker.unlockUI();
                }

                @Override
                public void onLoadFailed() {
                    hideLoad();
                    uiLocker.unlockUI();
                }
            }, endpoint, offset).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void showLoad() {
        loadingMore.setVisibility(View.VISIBLE);
    }

    private void hideLoad() {
        loadingMore.setVisibility(View.GONE);
    }

    public interface OnPostsLoaded {
        void onLoaded(List<PostListItem> posts);
    }
}
