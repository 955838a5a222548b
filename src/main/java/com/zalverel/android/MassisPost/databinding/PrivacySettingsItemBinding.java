/*
 * Binds a privacy settings row: a RelativeLayout with a description, a label and a Switch, each
 * exposed as a non-null field. inflate builds R.layout.privacy_settings_item and passes it to
 * bind. bind resolves the three children in order and constructs the binding only when all exist.
 * The first absent child ends the search and is named in a NullPointerException.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalverel.android.MassisPost.R;

public final class PrivacySettingsItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView privacyDescription;

  @NonNull
  public final TextView privacyLabel;

  /**
   * Typed as android.widget.Switch, so the view under privacy_switch must be that class for bind's
   * assignment to succeed.
   */
  @NonNull
  public final Switch privacySwitch;

  private PrivacySettingsItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView privacyDescription, @NonNull TextView privacyLabel,
      @NonNull Switch privacySwitch) {
    this.rootView = rootView;
    this.privacyDescription = privacyDescription;
    this.privacyLabel = privacyLabel;
    this.privacySwitch = privacySwitch;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacySettingsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivacySettingsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout parameters here; addView below attaches, and fails
    // when attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.privacy_settings_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacySettingsItemBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // The lookup order is description, label, switch, so a row missing both label and switch
    // reports privacy_label.
    missingId: {
      id = R.id.privacy_description;
      TextView privacyDescription = ViewBindings.findChildViewById(rootView, id);
      if (privacyDescription == null) {
        break missingId;
      }

      id = R.id.privacy_label;
      TextView privacyLabel = ViewBindings.findChildViewById(rootView, id);
      if (privacyLabel == null) {
        break missingId;
      }

      id = R.id.privacy_switch;
      Switch privacySwitch = ViewBindings.findChildViewById(rootView, id);
      if (privacySwitch == null) {
        break missingId;
      }

      return new PrivacySettingsItemBinding((RelativeLayout) rootView, privacyDescription,
          privacyLabel, privacySwitch);
    }
    // Example: a row lacking only the Switch breaks out with id at R.id.privacy_switch, and the
    // message carries that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
