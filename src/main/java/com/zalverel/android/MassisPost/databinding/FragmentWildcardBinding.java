/*
 * Binds the wildcard screen layout. inflate loads R.layout.fragment_wildcard, and bind collects
 * the retry button, the content and error layouts, the HomePageViewPager and the AppBarLayout from
 * under a LinearLayout root. The link field is not looked up: it is the root cast to LinearLayout,
 * so link and getRoot return the same view. Any missing child makes bind throw
 * NullPointerException naming the first absent id, so a returned binding has every field set.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.zalverel.android.MassisPost.R;
import com.zalverel.views.HomePageViewPager;

/**
 * Fields are final and set once by the private constructor, which only bind calls.
 */
public final class FragmentWildcardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnRetryConnection;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final RelativeLayout layoutError;

  @NonNull
  public final LinearLayout link;

  @NonNull
  public final HomePageViewPager viewPager;

  @NonNull
  public final AppBarLayout wildcardAppBar;

  private FragmentWildcardBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnRetryConnection, @NonNull LinearLayout layoutContent,
      @NonNull RelativeLayout layoutError, @NonNull LinearLayout link,
      @NonNull HomePageViewPager viewPager, @NonNull AppBarLayout wildcardAppBar) {
    this.rootView = rootView;
    this.btnRetryConnection = btnRetryConnection;
    this.layoutContent = layoutContent;
    this.layoutError = layoutError;
    this.link = link;
    this.viewPager = viewPager;
    this.wildcardAppBar = wildcardAppBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWildcardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWildcardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; any adding happens in the next step.
    View root = inflater.inflate(R.layout.fragment_wildcard, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWildcardBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.btn_retry_connection;
      Button btnRetryConnection = ViewBindings.findChildViewById(rootView, id);
      if (btnRetryConnection == null) {
        break missingId;
      }

      id = R.id.layout_content;
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layout_error;
      RelativeLayout layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }

      // link needs no null check because it is the root itself; a root that is not a LinearLayout
      // fails here with ClassCastException.
      LinearLayout link = (LinearLayout) rootView;

      // The earlier lookups have already succeeded at this point; if the view pager is missing,
      // the message names viewPager, whose id is camelCase unlike the snake_case ids around it.
      id = R.id.viewPager;
      HomePageViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.wildcard_app_bar;
      AppBarLayout wildcardAppBar = ViewBindings.findChildViewById(rootView, id);
      if (wildcardAppBar == null) {
        break missingId;
      }

      // The root is cast once more for rootView, so rootView and link hold the same object.
      return new FragmentWildcardBinding((LinearLayout) rootView, btnRetryConnection, layoutContent,
          layoutError, link, viewPager, wildcardAppBar);
    }
    // id holds the lookup that failed, for example R.id.wildcard_app_bar when only the app bar is
    // absent, and getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
