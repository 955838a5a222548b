/*
 * Binds a sign-in layout rooted in a LinearLayout with two buttons and a progress bar. inflate
 * builds R.layout.login_oauth and passes the result to bind. bind looks up the buttons and
 * progress bar in order and throws with the name of the first one absent. The loginOauth field is
 * the root itself, so it and getRoot return the same object.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalverel.android.MassisPost.R;

public final class LoginOauthBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnOauth;

  @NonNull
  public final Button btnSubscribe;

  /**
   * Assigned from the root by a cast in bind, not found by id, so it cannot be missing once bind
   * returns.
   */
  @NonNull
  public final LinearLayout loginOauth;

  @NonNull
  public final ProgressBar loginProgressBar;

  private LoginOauthBinding(@NonNull LinearLayout rootView, @NonNull Button btnOauth,
      @NonNull Button btnSubscribe, @NonNull LinearLayout loginOauth,
      @NonNull ProgressBar loginProgressBar) {
    this.rootView = rootView;
    this.btnOauth = btnOauth;
    this.btnSubscribe = btnSubscribe;
    this.loginOauth = loginOauth;
    this.loginProgressBar = loginProgressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginOauthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginOauthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the explicit addView below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.login_oauth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginOauthBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.btn_oauth;
      Button btnOauth = ViewBindings.findChildViewById(rootView, id);
      if (btnOauth == null) {
        break missingId;
      }

      id = R.id.btn_subscribe;
      Button btnSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (btnSubscribe == null) {
        break missingId;
      }

      // The cast comes after both button lookups, so a layout missing a button reports that button
      // before a wrong root type is noticed.
      LinearLayout loginOauth = (LinearLayout) rootView;

      id = R.id.loginProgressBar;
      ProgressBar loginProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loginProgressBar == null) {
        break missingId;
      }

      return new LoginOauthBinding((LinearLayout) rootView, btnOauth, btnSubscribe, loginOauth,
          loginProgressBar);
    }
    // Example: a layout lacking only btn_subscribe breaks out with id at R.id.btn_subscribe, and
    // the message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
