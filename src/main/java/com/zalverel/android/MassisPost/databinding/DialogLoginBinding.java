/*
 * Binds the dialog_login layout, which holds username and password EditTexts, a show-password
 * CheckBox with its separate TextView label, and two buttons. Callers reach bind either directly
 * or through inflate. bind looks up all six children in a fixed order and constructs the binding
 * only when none is absent. A missing view stops the process with a NullPointerException that
 * names it.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalverel.android.MassisPost.R;

public final class DialogLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnForgetpassword;

  @NonNull
  public final Button btnRegister;

  @NonNull
  public final EditText loginPassword;

  /**
   * The checkbox and its label are found independently, so bind requires both to exist even though
   * they appear to act as one control.
   */
  @NonNull
  public final CheckBox loginShowPassword;

  @NonNull
  public final TextView loginShowPasswordLabel;

  @NonNull
  public final EditText loginUsername;

  /**
   * Four parameters have distinct view types, but the two EditTexts (loginPassword, loginUsername)
   * do not, so their positions must stay matched to bind's call.
   */
  private DialogLoginBinding(@NonNull LinearLayout rootView, @NonNull Button btnForgetpassword,
      @NonNull Button btnRegister, @NonNull EditText loginPassword,
      @NonNull CheckBox loginShowPassword, @NonNull TextView loginShowPasswordLabel,
      @NonNull EditText loginUsername) {
    this.rootView = rootView;
    this.btnForgetpassword = btnForgetpassword;
    this.btnRegister = btnRegister;
    this.loginPassword = loginPassword;
    this.loginShowPassword = loginShowPassword;
    this.loginShowPasswordLabel = loginShowPasswordLabel;
    this.loginUsername = loginUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching it and then added to parent only if asked, so
    // parent supplies layout params either way. A true flag with a null parent cannot be handled.
    View root = inflater.inflate(R.layout.dialog_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoginBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // Lookups follow alphabetical order of the field names: buttons first, then password,
    // checkbox, label and username. If both btn_register and login_username were absent, the
    // reported ID would be btn_register.
    missingId: {
      id = R.id.btn_forgetpassword;
      Button btnForgetpassword = ViewBindings.findChildViewById(rootView, id);
      if (btnForgetpassword == null) {
        break missingId;
      }

      id = R.id.btn_register;
      Button btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.login_password;
      EditText loginPassword = ViewBindings.findChildViewById(rootView, id);
      if (loginPassword == null) {
        break missingId;
      }

      id = R.id.login_show_password;
      CheckBox loginShowPassword = ViewBindings.findChildViewById(rootView, id);
      if (loginShowPassword == null) {
        break missingId;
      }

      id = R.id.login_show_password_label;
      TextView loginShowPasswordLabel = ViewBindings.findChildViewById(rootView, id);
      if (loginShowPasswordLabel == null) {
        break missingId;
      }

      id = R.id.login_username;
      EditText loginUsername = ViewBindings.findChildViewById(rootView, id);
      if (loginUsername == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only at this point, so every lookup has succeeded before
      // a wrong root type can raise ClassCastException.
      return new DialogLoginBinding((LinearLayout) rootView, btnForgetpassword, btnRegister,
          loginPassword, loginShowPassword, loginShowPasswordLabel, loginUsername);
    }
    // The ID comes from whichever assignment last ran before the break, which is always the view
    // that failed its lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
