/*
 * Binds the web view screen layout. inflate loads R.layout.fragment_webview, and bind finds the
 * eight required children of a FrameLayout root and passes them to the private constructor. The
 * lookups run in a fixed order inside a labelled block. The first one that finds nothing breaks
 * out, and the method then throws NullPointerException carrying that view's resource name, so a
 * returned binding always has every field set.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalverel.android.MassisPost.R;
import com.zalverel.webview.MLWebView;

public final class FragmentWebviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnRetryConnection;

  @NonNull
  public final RelativeLayout contentLoading;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final ImageView icOutlineError;

  @NonNull
  public final RelativeLayout layoutError;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout txtNoResult;

  /**
   * The field type is MLWebView, so the view at R.id.webview must be of that class or bind fails
   * on the assignment with ClassCastException.
   */
  @NonNull
  public final MLWebView webview;

  private FragmentWebviewBinding(@NonNull FrameLayout rootView,
      @NonNull Button btnRetryConnection, @NonNull RelativeLayout contentLoading,
      @NonNull TextView errorMessage, @NonNull ImageView icOutlineError,
      @NonNull RelativeLayout layoutError, @NonNull ProgressBar progressBar,
      @NonNull RelativeLayout txtNoResult, @NonNull MLWebView webview) {
    this.rootView = rootView;
    this.btnRetryConnection = btnRetryConnection;
    this.contentLoading = contentLoading;
    this.errorMessage = errorMessage;
    this.icOutlineError = icOutlineError;
    this.layoutError = layoutError;
    this.progressBar = progressBar;
    this.txtNoResult = txtNoResult;
    this.webview = webview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so layout params can be built for the root; attachToRoot stays false
    // and the next step does any adding.
    View root = inflater.inflate(R.layout.fragment_webview, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebviewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // The field names are camelCase forms of snake_case ids, for example btn_retry_connection
      // feeds btnRetryConnection, so renaming either side means changing this mapping.
      id = R.id.btn_retry_connection;
      Button btnRetryConnection = ViewBindings.findChildViewById(rootView, id);
      if (btnRetryConnection == null) {
        break missingId;
      }

      id = R.id.content_loading;
      RelativeLayout contentLoading = ViewBindings.findChildViewById(rootView, id);
      if (contentLoading == null) {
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
      RelativeLayout layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.txt_no_result;
      RelativeLayout txtNoResult = ViewBindings.findChildViewById(rootView, id);
      if (txtNoResult == null) {
        break missingId;
      }

      id = R.id.webview;
      MLWebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only here, after all lookups, so a wrong root type
      // surfaces as ClassCastException rather than as a missing-view error.
      return new FragmentWebviewBinding((FrameLayout) rootView, btnRetryConnection, contentLoading,
          errorMessage, icOutlineError, layoutError, progressBar, txtNoResult, webview);
    }
    // id still holds the failing lookup. For example, if only the progress bar is absent, id is
    // R.id.progress_bar and the message ends in :id/progress_bar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
