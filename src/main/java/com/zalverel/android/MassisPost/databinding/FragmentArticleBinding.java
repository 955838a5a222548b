/*
 * Gives typed, final references to the views of the fragment_article layout, so callers reach them
 * through fields instead of repeated id lookups. An instance comes from inflate, which inflates
 * the layout and hands its root to bind, or from bind on a root inflated elsewhere. bind resolves
 * each required child in a fixed order and builds a nested LayoutErrorBinding for the error area.
 * It then passes everything to the private constructor, and the fields are set once there. If any
 * required view is absent, bind throws a NullPointerException naming the first missing id.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalverel.android.MassisPost.R;
import com.zalverel.ui.articledetails.ArticleWebView;

public final class FragmentArticleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout bottomAdBanner;

  @NonNull
  public final LinearLayout contentView;

  /**
   * Nested binding for the error area, built from the view with id errorLayout rather than kept as
   * a plain View.
   */
  @NonNull
  public final LayoutErrorBinding errorLayout;

  /**
   * Holds the root view itself, not a child; bind casts the root instead of searching for it.
   */
  @NonNull
  public final FrameLayout linearLayout;

  @NonNull
  public final ProgressBar linkProgressBar;

  @NonNull
  public final RelativeLayout topAdBanner;

  @NonNull
  public final ArticleWebView webView;

  private FragmentArticleBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout bottomAdBanner, @NonNull LinearLayout contentView,
      @NonNull LayoutErrorBinding errorLayout, @NonNull FrameLayout linearLayout,
      @NonNull ProgressBar linkProgressBar, @NonNull RelativeLayout topAdBanner,
      @NonNull ArticleWebView webView) {
    this.rootView = rootView;
    this.bottomAdBanner = bottomAdBanner;
    this.contentView = contentView;
    this.errorLayout = errorLayout;
    this.linearLayout = linearLayout;
    this.linkProgressBar = linkProgressBar;
    this.topAdBanner = topAdBanner;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentArticleBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentArticleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching, so the layout's own root is returned
    // rather than the parent; parent is still passed so layout params are derived from it.
    View root = inflater.inflate(R.layout.fragment_article, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentArticleBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out to the error path below, and id then holds that lookup's id,
    // because each break follows its own assignment. Only the first missing view is reported: with
    // contentView present but errorLayout absent, the message names errorLayout.
    missingId: {
      id = R.id.bottomAdBanner;
      RelativeLayout bottomAdBanner = ViewBindings.findChildViewById(rootView, id);
      if (bottomAdBanner == null) {
        break missingId;
      }

      id = R.id.contentView;
      LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.errorLayout;
      View errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }
      // Only the errorLayout view is checked here; resolving its children is left to
      // LayoutErrorBinding.bind.
      LayoutErrorBinding binding_errorLayout = LayoutErrorBinding.bind(errorLayout);

      // A root that is not a FrameLayout makes this cast throw ClassCastException before the later
      // lookups run.
      FrameLayout linearLayout = (FrameLayout) rootView;

      id = R.id.linkProgressBar;
      ProgressBar linkProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (linkProgressBar == null) {
        break missingId;
      }

      id = R.id.topAdBanner;
      RelativeLayout topAdBanner = ViewBindings.findChildViewById(rootView, id);
      if (topAdBanner == null) {
        break missingId;
      }

      id = R.id.webView;
      ArticleWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new FragmentArticleBinding((FrameLayout) rootView, bottomAdBanner, contentView,
          binding_errorLayout, linearLayout, linkProgressBar, topAdBanner, webView);
    }
    // getResourceName turns the int id into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
