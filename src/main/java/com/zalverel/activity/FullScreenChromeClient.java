/*
 * Extends ZalverelChromeClient to show a custom view handed over by the WebView full screen:
 * onShowCustomView wraps it in a touch-swallowing holder on the activity's decor view and hides
 * the system bars, and onHideCustomView removes the holder and restores the saved system UI flags.
 * mCustomView being non-null marks the shown state, guarding both methods, and an optional
 * listener is told about each change.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.zalverel.webview.MLWebView;
import com.zalverel.webview.ZalverelChromeClient;

public class FullScreenChromeClient extends ZalverelChromeClient {

	private FrameLayout mFullscreenContainer;
	private View mCustomView;
	private int mOriginalSystemUiVisibility;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private Activity mActivity;
	/**
	 * One layout params object shared by the holder and the decor view, both filling their parent.
	 */
	private final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	private FullScreenListener mListener;

	/**
	 * Returns true for every touch, so touches the wrapped view does not take never reach the
	 * views beneath.
	 */
	private static class FullscreenHolder extends FrameLayout {

		public FullscreenHolder(Context ctx) {
			super(ctx);
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}
	}

	public interface FullScreenListener {
		void onFullScreenShown();
		void onFullScreenHidden();
	}

	public void setFullScreenListener(FullScreenListener listener){
		mListener = listener;
	}

	public FullScreenChromeClient(Activity activity, MLWebView mlWebView) {
		super(activity, mlWebView);
		this.mActivity = activity;
	}

	/**
	 * Passes straight to the superclass two-argument method, so on this path the holder and flag
	 * changes below do not run.
	 */
	@Override
	public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
	}

	@Override
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
		// The previous flags are saved so onHideCustomView can restore them; a second request
		// while a view is shown keeps the flags saved by the first.
		if (mCustomView == null) mOriginalSystemUiVisibility = decor.getSystemUiVisibility();
		decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE);

		// if a view already exists then immediately terminate the new one
		if (mCustomView != null) {
			callback.onCustomViewHidden();
			return;
		}
		// A fresh holder is made for each shown view and dropped again on hide.
		mFullscreenContainer = new FullscreenHolder(mActivity);
		view.setBackgroundColor(ContextCompat.getColor(view.getContext(), android.R.color.black));
		mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
		decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
		mCustomView = view;
		mCustomViewCallback = callback;
		if ( mListener != null ) {
			mListener.onFullScreenShown();
		}
		// The superclass is called only after the holder is attached and the listener notified.
		super.onShowCustomView(view, callback);
	}

	@Override
	public void onHideCustomView() {
		// With nothing shown the call does nothing, so a second hide has no effect.
		if (mCustomView == null) {
			return;
		}

		FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
		decor.setSystemUiVisibility(mOriginalSystemUiVisibility);

		decor.removeView(mFullscreenContainer);
		mFullscreenContainer = null;
		// Fields are cleared before the callback runs, so a show request from inside it starts
		// from the hidden state.
		mCustomView = null;
		mCustomViewCallback.onCustomViewHidden();

		if ( mListener != null ) {
			mListener.onFullScreenHidden();
		}
	}
}
