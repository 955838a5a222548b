/*
 * Wraps a screen layout rooted in a CoordinatorLayout and exposes its container, progress bar,
 * toolbar and web view as non-null fields. Either inflate overload builds the tree from
 * R.layout.layout_web_comments and passes it to bind. bind resolves every child by id before
 * calling the private constructor, so an instance exists only when all four were found. The
 * toolbar is kept as its own ToolbarBinding instead of a raw view.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalverel.android.MassisPost.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class LayoutWebCommentsBinding implements ViewBinding {
  /**
   * The object getRoot returns; bind obtains it by casting the given root, so a root of another
   * type throws ClassCastException once all lookups succeed.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RelativeLayout drawerLayout;

  @NonNull
  public final MaterialProgressBar progressForComponent;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final WebView txtDescrArt;

  private LayoutWebCommentsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RelativeLayout drawerLayout, @NonNull MaterialProgressBar progressForComponent,
      @NonNull ToolbarBinding toolbar, @NonNull WebView txtDescrArt) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.progressForComponent = progressForComponent;
    this.toolbar = toolbar;
    this.txtDescrArt = txtDescrArt;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWebCommentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWebCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation passes false for attaching, so a non-null parent only supplies layout parameters;
    // the explicit addView does the attaching, and attachToParent true with a null parent throws a
    // NullPointerException there.
    View root = inflater.inflate(R.layout.layout_web_comments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWebCommentsBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.drawer_layout;
      RelativeLayout drawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = R.id.progress_for_component;
      MaterialProgressBar progressForComponent = ViewBindings.findChildViewById(rootView, id);
      if (progressForComponent == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar view is wrapped before the web view lookup runs, so if txt_descr_art is then
      // missing this nested binding is discarded.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txt_descr_art;
      WebView txtDescrArt = ViewBindings.findChildViewById(rootView, id);
      if (txtDescrArt == null) {
        break missingId;
      }

      return new LayoutWebCommentsBinding((CoordinatorLayout) rootView, drawerLayout,
          progressForComponent, binding_toolbar, txtDescrArt);
    }
    // Reached only through a break; for a layout lacking just the web view, id still holds
    // R.id.txt_descr_art and getResourceName turns it into its package:id/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
