/*
 * Binds one item row of a navigation list: a LinearLayout holding an icon and a title. inflate
 * builds R.layout.navigation_view_item and hands it to bind. bind finds the icon, then the title,
 * and returns a binding only when both are present. Otherwise it throws a NullPointerException
 * naming the first absent id.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalverel.android.MassisPost.R;

public final class NavigationViewItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView navigationViewIcon;

  @NonNull
  public final TextView navigationViewTitle;

  private NavigationViewItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView navigationViewIcon, @NonNull TextView navigationViewTitle) {
    this.rootView = rootView;
    this.navigationViewIcon = navigationViewIcon;
    this.navigationViewTitle = navigationViewTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationViewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so a given parent only supplies layout parameters; attaching happens through
    // addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.navigation_view_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationViewItemBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // The icon is looked up before the title, so a row missing both reports navigationViewIcon.
    missingId: {
      id = R.id.navigationViewIcon;
      ImageView navigationViewIcon = ViewBindings.findChildViewById(rootView, id);
      if (navigationViewIcon == null) {
        break missingId;
      }

      id = R.id.navigationViewTitle;
      TextView navigationViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (navigationViewTitle == null) {
        break missingId;
      }

      // The root cast happens only after both children are found, and throws ClassCastException if
      // the root is not a LinearLayout.
      return new NavigationViewItemBinding((LinearLayout) rootView, navigationViewIcon,
          navigationViewTitle);
    }
    // id still holds the failed lookup, so a row lacking only its title reports
    // R.id.navigationViewTitle by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
