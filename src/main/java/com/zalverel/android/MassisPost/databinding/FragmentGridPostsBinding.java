/*
 * Gives typed, final references to the six child views of the fragment_grid_posts layout, rooted
 * at a RelativeLayout. The layout contains a RecyclerView, a loading layout, two progress
 * indicators, a swipe-refresh container and an empty-result text. inflate inflates the layout and
 * forwards its root to bind; bind can also take a root inflated elsewhere. bind checks each child
 * by id in a fixed order and constructs the binding only when every lookup succeeds. Otherwise it
 * throws a NullPointerException naming the first missing id.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalverel.android.MassisPost.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class FragmentGridPostsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView gridViewArticles;

  @NonNull
  public final LinearLayout layoutLoading;

  /**
   * Typed as MaterialProgressBar from the materialprogressbar library; the view under id
   * loading_in_background must be that class or a subclass.
   */
  @NonNull
  public final MaterialProgressBar loadingInBackground;

  /**
   * Typed as the platform ProgressBar; its resource id is loading_more.
   */
  @NonNull
  public final ProgressBar loadingMore;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView txtNoResult;

  private FragmentGridPostsBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView gridViewArticles, @NonNull LinearLayout layoutLoading,
      @NonNull MaterialProgressBar loadingInBackground, @NonNull ProgressBar loadingMore,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView txtNoResult) {
    this.rootView = rootView;
    this.gridViewArticles = gridViewArticles;
    this.layoutLoading = layoutLoading;
    this.loadingInBackground = loadingInBackground;
    this.loadingMore = loadingMore;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.txtNoResult = txtNoResult;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGridPostsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root has no container layout params until it is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGridPostsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater derive layout params while still
    // returning the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_grid_posts, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGridPostsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup breaks here with id left at that lookup's id. For example, if
    // gridViewArticles and layout_loading are found but loading_in_background is not, the message
    // names loading_in_background and the last three views are never looked up.
    missingId: {
      id = R.id.gridViewArticles;
      RecyclerView gridViewArticles = ViewBindings.findChildViewById(rootView, id);
      if (gridViewArticles == null) {
        break missingId;
      }

      id = R.id.layout_loading;
      LinearLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.loading_in_background;
      MaterialProgressBar loadingInBackground = ViewBindings.findChildViewById(rootView, id);
      if (loadingInBackground == null) {
        break missingId;
      }

      id = R.id.loading_more;
      ProgressBar loadingMore = ViewBindings.findChildViewById(rootView, id);
      if (loadingMore == null) {
        break missingId;
      }

      // Same resource id name as in the endpoint layout; ids are only looked up within this root,
      // so that binding is unaffected.
      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.txt_no_result;
      TextView txtNoResult = ViewBindings.findChildViewById(rootView, id);
      if (txtNoResult == null) {
        break missingId;
      }

      // The root is cast only after all six lookups succeed; a root that is not a RelativeLayout
      // throws ClassCastException here.
      return new FragmentGridPostsBinding((RelativeLayout) rootView, gridViewArticles, layoutLoading,
          loadingInBackground, loadingMore, swipeRefreshLayout, txtNoResult);
    }
    // getResourceName converts the failed int id into its package:type/entry name for the error
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
