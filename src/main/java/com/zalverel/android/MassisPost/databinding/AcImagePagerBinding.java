/*
 * Holds typed references to the views of the ac_image_pager layout, including a nested
 * ToolbarBinding for the included toolbar. Both inflate overloads inflate the layout without
 * attaching it, add it to the parent only when asked, and hand the result to bind. bind looks up
 * each required child id in a fixed order and stops at the first one that is missing, throwing a
 * NullPointerException that names that id. When every lookup succeeds, it casts the root to
 * CoordinatorLayout and passes the views to the private constructor.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.zalverel.android.MassisPost.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * A view binding class for the XML file res/layout/ac_image_pager.xml
 */
@SuppressWarnings("CheckResult")
public final class AcImagePagerBinding implements ViewBinding {
  /**
   * All public view fields are non-null once bind returns, because any missing view makes bind
   * throw before the constructor runs.
   */
  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final RelativeLayout buttonBar;

  @NonNull
  public final RelativeLayout drawerLayout;

  @NonNull
  public final ImageButton forwardButton;

  @NonNull
  public final AppBarLayout galleryAppBar;

  @NonNull
  public final ImageButton galleryButton;

  @NonNull
  public final RelativeLayout galleryLayout;

  @NonNull
  public final GridView gridview;

  @NonNull
  public final TextView imageCount;

  @NonNull
  public final RelativeLayout imageLayout;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final MaterialProgressBar progressImagePager;

  @NonNull
  public final ImageButton shareButton;

  /**
   * A binding of its own, built from the toolbar view that bind finds, rather than a raw View.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Private, so bind is the only way to create an instance; each argument has already been
   * null-checked by bind.
   */
  private AcImagePagerBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageButton backButton,
      @NonNull RelativeLayout buttonBar, @NonNull RelativeLayout drawerLayout,
      @NonNull ImageButton forwardButton, @NonNull AppBarLayout galleryAppBar,
      @NonNull ImageButton galleryButton, @NonNull RelativeLayout galleryLayout,
      @NonNull GridView gridview, @NonNull TextView imageCount,
      @NonNull RelativeLayout imageLayout, @NonNull ViewPager pager,
      @NonNull MaterialProgressBar progressImagePager, @NonNull ImageButton shareButton,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.buttonBar = buttonBar;
    this.drawerLayout = drawerLayout;
    this.forwardButton = forwardButton;
    this.galleryAppBar = galleryAppBar;
    this.galleryButton = galleryButton;
    this.galleryLayout = galleryLayout;
    this.gridview = gridview;
    this.imageCount = imageCount;
    this.imageLayout = imageLayout;
    this.pager = pager;
    this.progressImagePager = progressImagePager;
    this.shareButton = shareButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * The inflated or supplied root view, returned by getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Passes no parent, so the root's XML layout parameters are not resolved against a container.
   */
  @NonNull
  public static AcImagePagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AcImagePagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and then added by hand. Passing true for
    // attachToParent therefore needs a non-null parent, or addView fails.
    View root = inflater.inflate(R.layout.ac_image_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AcImagePagerBinding bind(@NonNull View rootView) {
    // Holds the id of the most recent lookup, so after a break it identifies the view that was
    // missing.
    int id;
    // A break out of this labeled block skips the return and goes straight to the exception below.
    missingId: {
      id = R.id.back_button;
      // Searches the root's children for the id and yields null when no match is found; the first
      // null ends the lookups.
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.buttonBar;
      RelativeLayout buttonBar = ViewBindings.findChildViewById(rootView, id);
      if (buttonBar == null) {
        break missingId;
      }

      id = R.id.drawer_layout;
      RelativeLayout drawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = R.id.forward_button;
      ImageButton forwardButton = ViewBindings.findChildViewById(rootView, id);
      if (forwardButton == null) {
        break missingId;
      }

      id = R.id.gallery_app_bar;
      AppBarLayout galleryAppBar = ViewBindings.findChildViewById(rootView, id);
      if (galleryAppBar == null) {
        break missingId;
      }

      id = R.id.gallery_button;
      ImageButton galleryButton = ViewBindings.findChildViewById(rootView, id);
      if (galleryButton == null) {
        break missingId;
      }

      id = R.id.gallery_layout;
      RelativeLayout galleryLayout = ViewBindings.findChildViewById(rootView, id);
      if (galleryLayout == null) {
        break missingId;
      }

      id = R.id.gridview;
      GridView gridview = ViewBindings.findChildViewById(rootView, id);
      if (gridview == null) {
        break missingId;
      }

      id = R.id.image_count;
      TextView imageCount = ViewBindings.findChildViewById(rootView, id);
      if (imageCount == null) {
        break missingId;
      }

      id = R.id.image_layout;
      RelativeLayout imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.progress_image_pager;
      MaterialProgressBar progressImagePager = ViewBindings.findChildViewById(rootView, id);
      if (progressImagePager == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up as a plain View because it is the root of an included layout that ToolbarBinding
      // binds in turn.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // ToolbarBinding.bind applies its own checks to the toolbar's children before this binding
      // is built.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root is cast to CoordinatorLayout; any other root type throws ClassCastException here.
      return new AcImagePagerBinding((CoordinatorLayout) rootView, backButton, buttonBar,
          drawerLayout, forwardButton, galleryAppBar, galleryButton, galleryLayout, gridview,
          imageCount, imageLayout, pager, progressImagePager, shareButton, binding_toolbar);
    }
    // getResourceName gives the qualified resource name, so a missing pager produces a message
    // ending in "id/pager".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
