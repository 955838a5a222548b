/*
 * Binds a RelativeLayout that holds a progress bar and an MLWebView, exposing both as non-null
 * fields. inflate builds R.layout.ml_webview_with_loading and passes it to bind. bind looks up the
 * progress bar first and then the web view, stopping at the first one absent. It builds the
 * instance only when both are present, and throws otherwise.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalverel.android.MassisPost.R;
import com.zalverel.webview.MLWebView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class MlWebviewWithLoadingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialProgressBar progressForComponent;

  /**
   * Typed as MLWebView, so the view found under webview_for_component must be that class for the
   * assignment in bind to succeed.
   */
  @NonNull
  public final MLWebView webviewForComponent;

  private MlWebviewWithLoadingBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialProgressBar progressForComponent,
      @NonNull MLWebView webviewForComponent) {
    this.rootView = rootView;
    this.progressForComponent = progressForComponent;
    this.webviewForComponent = webviewForComponent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MlWebviewWithLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MlWebviewWithLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so a given parent only supplies layout parameters; addView then attaches,
    // and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.ml_webview_with_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MlWebviewWithLoadingBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // The progress bar is checked before the web view, so if both are absent the message names
    // progress_for_component.
    missingId: {
      id = R.id.progress_for_component;
      MaterialProgressBar progressForComponent = ViewBindings.findChildViewById(rootView, id);
      if (progressForComponent == null) {
        break missingId;
      }

      id = R.id.webview_for_component;
      MLWebView webviewForComponent = ViewBindings.findChildViewById(rootView, id);
      if (webviewForComponent == null) {
        break missingId;
      }

      return new MlWebviewWithLoadingBinding((RelativeLayout) rootView, progressForComponent,
          webviewForComponent);
    }
    // id holds whichever lookup failed last, and getResourceName gives its full package:id/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
