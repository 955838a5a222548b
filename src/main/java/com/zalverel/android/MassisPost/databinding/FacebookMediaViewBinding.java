/*
 * Wraps the facebook_media_view layout, whose root is a MediaView from the com.facebook.ads
 * library and which has no child views to look up. Both inflate overloads build that view and pass
 * it to bind, which only checks and casts the root.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.facebook.ads.MediaView;
import com.zalverel.android.MassisPost.R;

public final class FacebookMediaViewBinding implements ViewBinding {
  @NonNull
  private final MediaView rootView;

  private FacebookMediaViewBinding(@NonNull MediaView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MediaView getRoot() {
    return rootView;
  }

  @NonNull
  public static FacebookMediaViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FacebookMediaViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent provides layout params; the view is attached manually afterwards only when requested,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.facebook_media_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FacebookMediaViewBinding bind(@NonNull View rootView) {
    // With no child lookups, this null check and the cast below are the only validation. A root
    // that is not a MediaView throws ClassCastException at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FacebookMediaViewBinding((MediaView) rootView);
  }
}
