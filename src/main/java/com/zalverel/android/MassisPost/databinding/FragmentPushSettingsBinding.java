/*
 * Gives typed references to the fragment_push_settings layout: a ListView, a Switch and the
 * LinearLayout root. bind looks up the two children by id, with the list first, and stores the
 * root twice, privately and as pushSettingsFragment. A missing child makes bind throw a
 * NullPointerException naming the first absent id.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalverel.android.MassisPost.R;

public final class FragmentPushSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView notificationsList;

  @NonNull
  public final Switch pushNotificationsButton;

  /**
   * Holds the root view itself, not a child; bind takes it by cast rather than by lookup.
   */
  @NonNull
  public final LinearLayout pushSettingsFragment;

  private FragmentPushSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull ListView notificationsList, @NonNull Switch pushNotificationsButton,
      @NonNull LinearLayout pushSettingsFragment) {
    this.rootView = rootView;
    this.notificationsList = notificationsList;
    this.pushNotificationsButton = pushNotificationsButton;
    this.pushSettingsFragment = pushSettingsFragment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPushSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPushSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView below, so the layout's own root is what bind receives.
    View root = inflater.inflate(R.layout.fragment_push_settings, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPushSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break leaves id at the failed lookup's id. If notificationsList is missing, the switch is
    // never looked up and the message names notificationsList.
    missingId: {
      id = R.id.notificationsList;
      ListView notificationsList = ViewBindings.findChildViewById(rootView, id);
      if (notificationsList == null) {
        break missingId;
      }

      id = R.id.pushNotificationsButton;
      Switch pushNotificationsButton = ViewBindings.findChildViewById(rootView, id);
      if (pushNotificationsButton == null) {
        break missingId;
      }

      // The cast follows both lookups, so a missing child is reported before a root that is not a
      // LinearLayout throws ClassCastException.
      LinearLayout pushSettingsFragment = (LinearLayout) rootView;

      return new FragmentPushSettingsBinding((LinearLayout) rootView, notificationsList,
          pushNotificationsButton, pushSettingsFragment);
    }
    // getResourceName supplies the readable package:type/entry form of the missing id for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
