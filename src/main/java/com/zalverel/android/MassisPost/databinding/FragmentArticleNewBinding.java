/*
 * Gives typed, final references to the seven child views of the fragment_article_new layout,
 * rooted at a RelativeLayout. inflate inflates the layout and forwards its root to bind; bind can
 * also be called on a root inflated elsewhere. bind looks up each child by id in a fixed order and
 * builds the binding only if every lookup succeeds. Otherwise it throws a NullPointerException
 * naming the first id not found. No field refers to the root itself, and no part of the layout is
 * wrapped in a nested binding.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalverel.android.MassisPost.R;
import com.zalverel.webview.MLWebView;

public final class FragmentArticleNewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar articleLoading;

  @NonNull
  public final RelativeLayout bottomAdBanner;

  @NonNull
  public final ConstraintLayout contentView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout progressLayout;

  @NonNull
  public final RelativeLayout topAdBanner;

  /**
   * Typed as MLWebView, so the view found under id webview must be that class or a subclass.
   */
  @NonNull
  public final MLWebView webview;

  private FragmentArticleNewBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar articleLoading, @NonNull RelativeLayout bottomAdBanner,
      @NonNull ConstraintLayout contentView, @NonNull ProgressBar progressBar,
      @NonNull RelativeLayout progressLayout, @NonNull RelativeLayout topAdBanner,
      @NonNull MLWebView webview) {
    this.rootView = rootView;
    this.articleLoading = articleLoading;
    this.bottomAdBanner = bottomAdBanner;
    this.contentView = contentView;
    this.progressBar = progressBar;
    this.progressLayout = progressLayout;
    this.topAdBanner = topAdBanner;
    this.webview = webview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentArticleNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is detached and carries no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentArticleNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by inflate; attaching is done by addView below, so the returned
    // root is the layout's own root, not the parent.
    View root = inflater.inflate(R.layout.fragment_article_new, parent, false);
    // attachToParent true with a null parent throws a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentArticleNewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each break jumps past the return to the error path with id still set to the failed lookup.
    // For example, if article_loading and bottomAdBanner are found but contentView is not, the
    // error names contentView and the remaining four views are never looked up.
    missingId: {
      id = R.id.article_loading;
      ProgressBar articleLoading = ViewBindings.findChildViewById(rootView, id);
      if (articleLoading == null) {
        break missingId;
      }

      id = R.id.bottomAdBanner;
      RelativeLayout bottomAdBanner = ViewBindings.findChildViewById(rootView, id);
      if (bottomAdBanner == null) {
        break missingId;
      }

      id = R.id.contentView;
      ConstraintLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      RelativeLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.topAdBanner;
      RelativeLayout topAdBanner = ViewBindings.findChildViewById(rootView, id);
      if (topAdBanner == null) {
        break missingId;
      }

      // Resource id webview differs from webView, which the other article layout's binding uses.
      id = R.id.webview;
      MLWebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The root is cast only after all seven lookups succeed; a root that is not a RelativeLayout
      // throws ClassCastException here.
      return new FragmentArticleNewBinding((RelativeLayout) rootView, articleLoading,
          bottomAdBanner, contentView, progressBar, progressLayout, topAdBanner, webview);
    }
    // Reached only through a break, so id always names a view that was looked up and not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
