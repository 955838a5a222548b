/*
 * Binds the dialog_dark_mode layout, which holds three radio buttons and a title. The inflate
 * overloads all end in bind, which checks the buttons and the title by ID and throws on the first
 * one it cannot find. The root is exposed twice, through getRoot and through dialogDarkMode, and
 * both refer to the same LinearLayout.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalverel.android.MassisPost.R;

public final class DialogDarkModeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatRadioButton darkModeDefault;

  @NonNull
  public final AppCompatRadioButton darkModeDisabled;

  @NonNull
  public final AppCompatRadioButton darkModeEnabled;

  /**
   * bind assigns the root view itself to this field without searching for it, so it is never a
   * separate child and cannot be reported missing.
   */
  @NonNull
  public final LinearLayout dialogDarkMode;

  @NonNull
  public final TextView dialogTitle;

  /**
   * The three AppCompatRadioButton parameters share a type, so their order here must match the
   * order in bind's return, or the buttons end up bound to the wrong fields.
   */
  private DialogDarkModeBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatRadioButton darkModeDefault,
      @NonNull AppCompatRadioButton darkModeDisabled,
      @NonNull AppCompatRadioButton darkModeEnabled, @NonNull LinearLayout dialogDarkMode,
      @NonNull TextView dialogTitle) {
    this.rootView = rootView;
    this.darkModeDefault = darkModeDefault;
    this.darkModeDisabled = darkModeDisabled;
    this.darkModeEnabled = darkModeEnabled;
    this.dialogDarkMode = dialogDarkMode;
    this.dialogTitle = dialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDarkModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDarkModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and then attached by hand when requested, so the
    // returned view is the inflated root rather than parent.
    View root = inflater.inflate(R.layout.dialog_dark_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDarkModeBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    missingId: {
      id = R.id.dark_mode_default;
      AppCompatRadioButton darkModeDefault = ViewBindings.findChildViewById(rootView, id);
      if (darkModeDefault == null) {
        break missingId;
      }

      id = R.id.dark_mode_disabled;
      AppCompatRadioButton darkModeDisabled = ViewBindings.findChildViewById(rootView, id);
      if (darkModeDisabled == null) {
        break missingId;
      }

      id = R.id.dark_mode_enabled;
      AppCompatRadioButton darkModeEnabled = ViewBindings.findChildViewById(rootView, id);
      if (darkModeEnabled == null) {
        break missingId;
      }

      // The root needs no null check, but the cast runs after the three button lookups, so a root
      // that is not a LinearLayout fails here with ClassCastException before the title is checked.
      LinearLayout dialogDarkMode = (LinearLayout) rootView;

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      return new DialogDarkModeBinding((LinearLayout) rootView, darkModeDefault, darkModeDisabled,
          darkModeEnabled, dialogDarkMode, dialogTitle);
    }
    // Continuing the flow: if the three buttons exist but dialog_title does not, id still holds
    // R.id.dialog_title, and that resource name is what appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
