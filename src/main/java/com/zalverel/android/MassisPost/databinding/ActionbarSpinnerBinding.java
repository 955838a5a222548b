/*
 * Binds the actionbar_spinner layout, whose root is a single TextView, so there are no child views
 * to look up. bind rejects a null root and casts it to TextView, and the inflate overloads inflate
 * the layout unattached, add it to the parent only when asked, then call bind.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalverel.android.MassisPost.R;

/**
 * A view binding class for the XML file res/layout/actionbar_spinner.xml
 */
@SuppressWarnings("CheckResult")
public final class ActionbarSpinnerBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ActionbarSpinnerBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.actionbar_spinner, parent, false);
    // A true attachToParent needs a non-null parent for this addView call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarSpinnerBinding bind(@NonNull View rootView) {
    // The only check bind makes; a root that is not a TextView fails at the cast instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActionbarSpinnerBinding((TextView) rootView);
  }
}
