/*
 * A view binding for the error layout with a RelativeLayout root. inflate inflates unattached,
 * optionally adds the root to the parent, and calls bind. bind requires the retry button, the
 * message text and the icon, in that order. It throws a NullPointerException naming the first id
 * it cannot find.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalverel.android.MassisPost.R;

/**
 * Binds R.layout.layout_error, the error panel (icon, message, retry button) that fragment_endpoint
 * and fragment_article include as errorLayout.
 */
public final class LayoutErrorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnRetryConnection;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final ImageView icOutlineError;

  private LayoutErrorBinding(@NonNull RelativeLayout rootView, @NonNull Button btnRetryConnection,
      @NonNull TextView errorMessage, @NonNull ImageView icOutlineError) {
    this.rootView = rootView;
    this.btnRetryConnection = btnRetryConnection;
    this.errorMessage = errorMessage;
    this.icOutlineError = icOutlineError;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_error, parent, false);
    // A null parent with attachToParent true throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutErrorBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labelled block skips the constructor call and reaches the throw, with
    // id still set to the lookup that failed. For example, if the button is present but the
    // message is not, the error names R.id.error_message.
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
      // The cast to ImageView is implied by the assignment, so a view of another class with this
      // id throws a ClassCastException rather than a missing-view error.
      ImageView icOutlineError = ViewBindings.findChildViewById(rootView, id);
      if (icOutlineError == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails here with a ClassCastException.
      return new LayoutErrorBinding((RelativeLayout) rootView, btnRetryConnection, errorMessage,
          icOutlineError);
    }
    // getResourceName returns the full "package:id/name" form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
