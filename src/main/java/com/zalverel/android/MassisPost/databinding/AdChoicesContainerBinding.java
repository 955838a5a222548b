/*
 * A view binding for a layout that is a single LinearLayout with no bound children. inflate
 * inflates it unattached, adds it to the parent if asked, and bind only casts and wraps the root.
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

/**
 * Binds R.layout.ad_choices_container, the empty holder the ad SDK fills with its AdChoices view.
 */
public final class AdChoicesContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private AdChoicesContainerBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdChoicesContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdChoicesContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the returned view the root itself; a null parent with
    // attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.ad_choices_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdChoicesContainerBinding bind(@NonNull View rootView) {
    // No child lookup would touch rootView first, so a null root is caught here with a
    // NullPointerException whose message is "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root that is not a LinearLayout throws a ClassCastException.
    return new AdChoicesContainerBinding((LinearLayout) rootView);
  }
}
