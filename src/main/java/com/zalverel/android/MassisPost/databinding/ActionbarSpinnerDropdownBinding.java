/*
 * Binds the actionbar_spinner_dropdown layout, whose root TextView is also exposed as spinnerText.
 * bind rejects a null root and casts it, and the inflate overloads inflate the layout unattached,
 * add it to the parent only when asked, then call bind.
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
 * A view binding class for the XML file res/layout/actionbar_spinner_dropdown.xml
 */
@SuppressWarnings("CheckResult")
public final class ActionbarSpinnerDropdownBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * The same object as the root, exposed under the layout's id so callers can reach the text view
   * by that name.
   */
  @NonNull
  public final TextView spinnerText;

  private ActionbarSpinnerDropdownBinding(@NonNull TextView rootView,
      @NonNull TextView spinnerText) {
    this.rootView = rootView;
    this.spinnerText = spinnerText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarSpinnerDropdownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarSpinnerDropdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.actionbar_spinner_dropdown, parent, false);
    // A true attachToParent needs a non-null parent for this addView call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarSpinnerDropdownBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is made here; the root itself is the spinner text view.
    TextView spinnerText = (TextView) rootView;

    return new ActionbarSpinnerDropdownBinding((TextView) rootView, spinnerText);
  }
}
