/*
 * A view binding for the login layout with a FrameLayout root. inflate calls bind, and bind
 * requires only the login_form child, throwing a NullPointerException with its resource name if it
 * is absent.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalverel.android.MassisPost.R;

/**
 * Binds R.layout.activity_login. The root carries the login_background id, so loginBackground is
 * the same object as rootView.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout loginBackground;

  @NonNull
  public final LinearLayout loginForm;

  private ActivityLoginBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout loginBackground, @NonNull LinearLayout loginForm) {
    this.rootView = rootView;
    this.loginBackground = loginBackground;
    this.loginForm = loginForm;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // ViewBindings.findChildViewById only searches the root's children, not the root itself, so a
    // view carrying the root's own id is taken by casting the root.
    FrameLayout loginBackground = (FrameLayout) rootView;

    int id = R.id.login_form;
    // This is the one lookup that can fail.
    LinearLayout loginForm = ViewBindings.findChildViewById(rootView, id);
    if (loginForm == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // Both the root and loginBackground get the same cast; a root that is not a FrameLayout throws
    // a ClassCastException.
    return new ActivityLoginBinding((FrameLayout) rootView, loginBackground, loginForm);
  }
}
