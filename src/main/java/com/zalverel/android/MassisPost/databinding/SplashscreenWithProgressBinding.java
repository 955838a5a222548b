/*
 * Gives typed access to the splashscreen_with_progress layout: a progress bar plus an error area
 * made of a message, an icon and a retry button. The inflate methods build the tree detached,
 * attach it to the parent only when asked, and then call bind. bind resolves each of the five
 * children by ID in a fixed order, and stops at the first one that is missing by throwing with
 * that view's resource name. The root RelativeLayout is kept only privately and is returned by
 * getRoot.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalverel.android.MassisPost.R;

public final class SplashscreenWithProgressBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnRetryConnection;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final ImageView icOutlineError;

  @NonNull
  public final RelativeLayout layoutError;

  @NonNull
  public final ProgressBar splashProgress;

  private SplashscreenWithProgressBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnRetryConnection, @NonNull TextView errorMessage,
      @NonNull ImageView icOutlineError, @NonNull RelativeLayout layoutError,
      @NonNull ProgressBar splashProgress) {
    this.rootView = rootView;
    this.btnRetryConnection = btnRetryConnection;
    this.errorMessage = errorMessage;
    this.icOutlineError = icOutlineError;
    this.layoutError = layoutError;
    this.splashProgress = splashProgress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashscreenWithProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashscreenWithProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root is returned instead of the parent. Attaching
    // happens below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.splashscreen_with_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashscreenWithProgressBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order shown, and the first missing child breaks out. For example, if
    // error_message is absent, id still holds R.id.error_message when the error is thrown.
    missingId: {
      id = R.id.btn_retry_connection;
      Button btnRetryConnection = ViewBindings.findChildViewById(rootView, id);
      if (btnRetryConnection == null) {
        break missingId;
      }

      id = R.id.error_message;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.ic_outline_error;
      ImageView icOutlineError = ViewBindings.findChildViewById(rootView, id);
      if (icOutlineError == null) {
        break missingId;
      }

      id = R.id.layout_error;
      // findChildViewById is generic, so a view with this ID but of another type fails with
      // ClassCastException at this assignment, not with the missing-view error.
      RelativeLayout layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }

      id = R.id.splash_progress;
      ProgressBar splashProgress = ViewBindings.findChildViewById(rootView, id);
      if (splashProgress == null) {
        break missingId;
      }

      // The layout root must be a RelativeLayout, or this cast throws.
      return new SplashscreenWithProgressBinding((RelativeLayout) rootView, btnRetryConnection,
          errorMessage, icOutlineError, layoutError, splashProgress);
    }
    // Reached only by a break. id is the last lookup that returned null, and its resource name
    // goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
