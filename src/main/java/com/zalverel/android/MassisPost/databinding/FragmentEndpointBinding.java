/*
 * Gives typed references to the views of the fragment_endpoint layout, rooted at a FrameLayout.
 * The layout contains a native list branch, a web view branch, progress indicators, a
 * swipe-refresh container and an included error area. inflate forwards the inflated root to bind.
 * bind resolves all ten required children in a fixed order and wraps the error area in a nested
 * LayoutErrorBinding. It builds the binding only if every lookup succeeds. The first missing view
 * ends binding with a NullPointerException naming its id, and later views are not checked.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalverel.android.MassisPost.R;
import com.zalverel.webview.MLWebView;

public final class FragmentEndpointBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Nested binding for the included error layout, not a plain View.
   */
  @NonNull
  public final LayoutErrorBinding errorLayout;

  @NonNull
  public final ProgressBar linkLoadingProgress;

  @NonNull
  public final ProgressBar loadingMore;

  @NonNull
  public final RelativeLayout nativeLayout;

  @NonNull
  public final RecyclerView nativeList;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout progressLayout;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final RelativeLayout webLayout;

  /**
   * Typed as MLWebView; the view under id webView must be that class or a subclass.
   */
  @NonNull
  public final MLWebView webView;

  private FragmentEndpointBinding(@NonNull FrameLayout rootView,
      @NonNull LayoutErrorBinding errorLayout, @NonNull ProgressBar linkLoadingProgress,
      @NonNull ProgressBar loadingMore, @NonNull RelativeLayout nativeLayout,
      @NonNull RecyclerView nativeList, @NonNull ProgressBar progressBar,
      @NonNull RelativeLayout progressLayout, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull RelativeLayout webLayout, @NonNull MLWebView webView) {
    this.rootView = rootView;
    this.errorLayout = errorLayout;
    this.linkLoadingProgress = linkLoadingProgress;
    this.loadingMore = loadingMore;
    this.nativeLayout = nativeLayout;
    this.nativeList = nativeList;
    this.progressBar = progressBar;
    this.progressLayout = progressLayout;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.webLayout = webLayout;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEndpointBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEndpointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is not attached by the inflater; passing parent only supplies layout params, and
    // addView below does the attaching.
    View root = inflater.inflate(R.layout.fragment_endpoint, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEndpointBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Labeled block: each failed lookup breaks to the error path with id still set to that
    // lookup's id. The order sets which view is reported; if both nativeList and webView are
    // absent, only nativeList is named because it is checked first.
    missingId: {
      id = R.id.errorLayout;
      View errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }
      // Only the errorLayout view is checked here; its own children are resolved by
      // LayoutErrorBinding.bind before the remaining lookups run.
      LayoutErrorBinding binding_errorLayout = LayoutErrorBinding.bind(errorLayout);

      id = R.id.linkLoadingProgress;
      ProgressBar linkLoadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (linkLoadingProgress == null) {
        break missingId;
      }

      id = R.id.loadingMore;
      ProgressBar loadingMore = ViewBindings.findChildViewById(rootView, id);
      if (loadingMore == null) {
        break missingId;
      }

      id = R.id.nativeLayout;
      RelativeLayout nativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (nativeLayout == null) {
        break missingId;
      }

      id = R.id.nativeList;
      RecyclerView nativeList = ViewBindings.findChildViewById(rootView, id);
      if (nativeList == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      RelativeLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.webLayout;
      RelativeLayout webLayout = ViewBindings.findChildViewById(rootView, id);
      if (webLayout == null) {
        break missingId;
      }

      id = R.id.webView;
      MLWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root cast happens only after all lookups succeed, so a missing child is reported
      // before a root of the wrong type causes a ClassCastException.
      return new FragmentEndpointBinding((FrameLayout) rootView, binding_errorLayout,
          linkLoadingProgress, loadingMore, nativeLayout, nativeList, progressBar, progressLayout,
          swipeRefreshLayout, webLayout, webView);
    }
    // getResourceName gives the package:type/entry form of the failed id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
