/*
 * Binds the dialog_comment layout and exposes its two EditText fields, one for a name and one for
 * an email. Both inflate paths lead to bind, which finds each field by ID and throws if either is
 * absent. A returned binding therefore always holds both.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalverel.android.MassisPost.R;

public final class DialogCommentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText txtEmail;

  @NonNull
  public final EditText txtName;

  /**
   * The two EditText parameters share a type, so swapping them would still compile but would
   * silently mislabel the fields.
   */
  private DialogCommentBinding(@NonNull LinearLayout rootView, @NonNull EditText txtEmail,
      @NonNull EditText txtName) {
    this.rootView = rootView;
    this.txtEmail = txtEmail;
    this.txtName = txtName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added to parent only on request, so parent supplies
    // layout params either way. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCommentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // Email is looked up before name, so if both are absent the exception reports txt_email, the
    // first ID that failed.
    missingId: {
      id = R.id.txt_email;
      EditText txtEmail = ViewBindings.findChildViewById(rootView, id);
      if (txtEmail == null) {
        break missingId;
      }

      id = R.id.txt_name;
      EditText txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      return new DialogCommentBinding((LinearLayout) rootView, txtEmail, txtName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
