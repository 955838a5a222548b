/*
 * Binds the fragment_favorites layout, whose LinearLayout root is the only view exposed. bind
 * performs no id lookups. It rejects a null root with a NullPointerException and stores the root
 * twice, as the private root and as layoutContent.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalverel.android.MassisPost.R;

public final class FragmentFavoritesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutContent;

  private FragmentFavoritesBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutContent) {
    this.rootView = rootView;
    this.layoutContent = layoutContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFavoritesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // addView below does any attaching; when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_favorites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFavoritesBinding bind(@NonNull View rootView) {
    // No lookup here can fail, so this null check is the only error path, and it reports no
    // resource id.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // layoutContent is the root itself; a root that is not a LinearLayout throws
    // ClassCastException here.
    LinearLayout layoutContent = (LinearLayout) rootView;

    return new FragmentFavoritesBinding((LinearLayout) rootView, layoutContent);
  }
}
