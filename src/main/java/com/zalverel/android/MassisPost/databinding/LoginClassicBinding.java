/*
 * Binds a login form rooted in a LinearLayout, giving typed access to a sign-in button, two text
 * fields and a progress bar. inflate builds the tree from R.layout.login_classic and hands it to
 * bind. bind resolves the children in declaration order and throws on the first absent one. The
 * loginClassic field is the root view itself, not a looked-up child.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalverel.android.MassisPost.R;

public final class LoginClassicBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSignIn;

  @NonNull
  public final EditText login;

  /**
   * The same object as rootView and getRoot, because bind takes it from the root by a cast instead
   * of a search.
   */
  @NonNull
  public final LinearLayout loginClassic;

  @NonNull
  public final ProgressBar loginProgressBar;

  @NonNull
  public final EditText password;

  private LoginClassicBinding(@NonNull LinearLayout rootView, @NonNull Button btnSignIn,
      @NonNull EditText login, @NonNull LinearLayout loginClassic,
      @NonNull ProgressBar loginProgressBar, @NonNull EditText password) {
    this.rootView = rootView;
    this.btnSignIn = btnSignIn;
    this.login = login;
    this.loginClassic = loginClassic;
    this.loginProgressBar = loginProgressBar;
    this.password = password;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginClassicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginClassicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed here so the parent gives only layout parameters; attaching happens below,
    // and attachToParent true with a null parent fails on addView.
    View root = inflater.inflate(R.layout.login_classic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginClassicBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.btn_sign_in;
      Button btnSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnSignIn == null) {
        break missingId;
      }

      id = R.id.login;
      EditText login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      // No lookup happens here: a root that is not a LinearLayout throws ClassCastException before
      // the progress bar and password lookups run.
      LinearLayout loginClassic = (LinearLayout) rootView;

      id = R.id.loginProgressBar;
      ProgressBar loginProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loginProgressBar == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      return new LoginClassicBinding((LinearLayout) rootView, btnSignIn, login, loginClassic,
          loginProgressBar, password);
    }
    // If only the password field is absent, the first steps pass, id is left at R.id.password, and
    // the exception message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
