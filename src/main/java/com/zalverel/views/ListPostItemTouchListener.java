package com.zalverel.views;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns a single tap on a post row into {@link PostSelectedListener#onPostSelected(int)} with the
 * row's adapter position. A tap the listener handles is kept from the row's own views.
 */
public class ListPostItemTouchListener implements RecyclerView.OnItemTouchListener {

    public interface PostSelectedListener {
        /**
         * @return true when the post was opened
         */
        boolean onPostSelected(int position);
    }

    private final Activity activity;
    private GestureDetector gestureDetector;
    private PostSelectedListener postSelectedListener;

    public ListPostItemTouchListener(Activity activity) {
        this.activity = activity;
    }

    public void setPostSelectedListener(PostSelectedListener listener) {
        postSelectedListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (gestureDetector == null) {
            Context context = activity != null ? activity : rv.getContext();
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    return true;
                }
            });
        }
        if (!gestureDetector.onTouchEvent(e) || postSelectedListener == null) {
            return false;
        }
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child == null) {
            return false;
        }
        int position = rv.getChildAdapterPosition(child);
        return position != RecyclerView.NO_POSITION && postSelectedListener.onPostSelected(position);
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
