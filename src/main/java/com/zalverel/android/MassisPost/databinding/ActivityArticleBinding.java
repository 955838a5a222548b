/*
 * Holds typed references to the views of the activity_article layout, whose root is a DrawerLayout
 * that is also exposed as drawerLayout. The inflate overloads inflate the layout without attaching
 * it, add it to the parent only when asked, then call bind. bind looks up each required child id
 * in a fixed order and stops at the first missing one, throwing a NullPointerException that names
 * it. When every lookup succeeds, it casts the root and passes the views to the private
 * constructor.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.zalverel.android.MassisPost.R;

/**
 * A view binding class for the XML file res/layout/activity_article.xml
 */
@SuppressWarnings("CheckResult")
public final class ActivityArticleBinding implements ViewBinding {
  @NonNull
  public final Toolbar articleToolbar;

  @NonNull
  public final FrameLayout bottomAdContainer;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final RelativeLayout layoutContent;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout progressLayout;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Private, so bind is the only way to create an instance; every argument except the root has
   * already been null-checked by bind.
   */
  private ActivityArticleBinding(@NonNull DrawerLayout rootView, @NonNull Toolbar articleToolbar,
      @NonNull FrameLayout bottomAdContainer, @NonNull DrawerLayout drawerLayout,
      @NonNull RelativeLayout layoutContent, @NonNull NavigationView navigationView,
      @NonNull ProgressBar progressBar, @NonNull RelativeLayout progressLayout,
      @NonNull TextView toolbarTitle, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.articleToolbar = articleToolbar;
    this.bottomAdContainer = bottomAdContainer;
    this.drawerLayout = drawerLayout;
    this.layoutContent = layoutContent;
    this.navigationView = navigationView;
    this.progressBar = progressBar;
    this.progressLayout = progressLayout;
    this.toolbarTitle = toolbarTitle;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * The root DrawerLayout, the same object that the drawerLayout field holds.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public static ActivityArticleBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's XML layout parameters are not resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityArticleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached and then added by hand, so passing true for attachToParent needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.activity_article, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityArticleBinding bind(@NonNull View rootView) {
    // Holds the id of the most recent lookup, so after a break it names the view that was missing.
    int id;
    // A break out of this labeled block skips the return and goes straight to the exception below.
    missingId: {
      id = R.id.articleToolbar;
      Toolbar articleToolbar = ViewBindings.findChildViewById(rootView, id);
      if (articleToolbar == null) {
        break missingId;
      }

      id = R.id.bottom_ad_container;
      FrameLayout bottomAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomAdContainer == null) {
        break missingId;
      }

      // The drawer is the root itself, so no lookup is made and id keeps the previous value. A
      // root that is not a DrawerLayout throws ClassCastException here.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.layout_content;
      RelativeLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.navigationView;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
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

      id = R.id.toolbarTitle;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view.
      return new ActivityArticleBinding((DrawerLayout) rootView, articleToolbar, bottomAdContainer,
          drawerLayout, layoutContent, navigationView, progressBar, progressLayout, toolbarTitle,
          viewPager);
    }
    // getResourceName gives the qualified resource name, so a missing viewPager produces a message
    // ending in "id/viewPager".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
