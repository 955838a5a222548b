/*
 * Ties the settings screen layout to typed view references. inflate loads
 * R.layout.fragment_settings and hands the root to bind, which looks up each required child by id
 * and passes them all to the private constructor, so every public field is set once and is never
 * null. Callers that already hold an inflated view call bind directly, and both paths end in the
 * same lookup. If a view is missing, bind throws NullPointerException naming the first absent id
 * instead of returning a partly filled object. The root must be a ScrollView, because bind casts
 * it both for getRoot and for the settings field.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalverel.android.MassisPost.R;
import com.zalverel.views.PrivacySettingsWrapper;

/**
 * Holds one final reference per required view in the settings layout. The constructor is private
 * and bind is its only caller, so a binding always stays tied to the single view tree it was built
 * from.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; it is the same object as the settings field.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView aboutCategoryText;

  @NonNull
  public final TextView appCategoryText;

  @NonNull
  public final TextView appVersion;

  @NonNull
  public final TextView articleTextSize;

  @NonNull
  public final LinearLayout articleTextSizeButton;

  @NonNull
  public final View articleTextSizeSeparator;

  @NonNull
  public final LinearLayout buttonAbout;

  @NonNull
  public final TextView buttonCopyright;

  @NonNull
  public final TextView clearAppDataButton;

  @NonNull
  public final LinearLayout contentPolicy;

  @NonNull
  public final LinearLayout darkModeButton;

  @NonNull
  public final View darkModeSeparator;

  @NonNull
  public final TextView darkModeText;

  @NonNull
  public final TextView emailUsButton;

  @NonNull
  public final LinearLayout generalCategory;

  @NonNull
  public final TextView generalCategoryText;

  @NonNull
  public final LinearLayout generalSettingsView;

  @NonNull
  public final LinearLayout layoutAbout;

  @NonNull
  public final LinearLayout logoutButton;

  @NonNull
  public final LinearLayout privacyCategory;

  @NonNull
  public final TextView privacyCategoryText;

  /**
   * These three fields have the PrivacySettingsWrapper type, so the views at their ids must be of
   * that class or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final PrivacySettingsWrapper privacyControlAds;

  @NonNull
  public final PrivacySettingsWrapper privacyControlAnalytics;

  @NonNull
  public final PrivacySettingsWrapper privacyControlCrashlytics;

  @NonNull
  public final LinearLayout privacySettingsView;

  @NonNull
  public final LinearLayout pushCategory;

  @NonNull
  public final TextView pushCategoryText;

  @NonNull
  public final FrameLayout pushSettings;

  @NonNull
  public final View pushSettingsSeparator;

  @NonNull
  public final TextView rateAppButton;

  /**
   * The same ScrollView as rootView: bind casts the root instead of searching for it.
   */
  @NonNull
  public final ScrollView settings;

  @NonNull
  public final View settingsAppCategorySeparator;

  @NonNull
  public final LinearLayout settingsLayout;

  @NonNull
  public final TextView shareAppButton;

  @NonNull
  public final TextView subscribeManagerButton;

  @NonNull
  public final View subscribeManagerSeparator;

  /**
   * Reached only after every lookup in bind has succeeded, so no argument is null; it just stores
   * them.
   */
  private FragmentSettingsBinding(@NonNull ScrollView rootView,
      @NonNull TextView aboutCategoryText, @NonNull TextView appCategoryText,
      @NonNull TextView appVersion, @NonNull TextView articleTextSize,
      @NonNull LinearLayout articleTextSizeButton, @NonNull View articleTextSizeSeparator,
      @NonNull LinearLayout buttonAbout, @NonNull TextView buttonCopyright,
      @NonNull TextView clearAppDataButton, @NonNull LinearLayout contentPolicy,
      @NonNull LinearLayout darkModeButton, @NonNull View darkModeSeparator,
      @NonNull TextView darkModeText, @NonNull TextView emailUsButton,
      @NonNull LinearLayout generalCategory, @NonNull TextView generalCategoryText,
      @NonNull LinearLayout generalSettingsView, @NonNull LinearLayout layoutAbout,
      @NonNull LinearLayout logoutButton, @NonNull LinearLayout privacyCategory,
      @NonNull TextView privacyCategoryText, @NonNull PrivacySettingsWrapper privacyControlAds,
      @NonNull PrivacySettingsWrapper privacyControlAnalytics,
      @NonNull PrivacySettingsWrapper privacyControlCrashlytics,
      @NonNull LinearLayout privacySettingsView, @NonNull LinearLayout pushCategory,
      @NonNull TextView pushCategoryText, @NonNull FrameLayout pushSettings,
      @NonNull View pushSettingsSeparator, @NonNull TextView rateAppButton,
      @NonNull ScrollView settings, @NonNull View settingsAppCategorySeparator,
      @NonNull LinearLayout settingsLayout, @NonNull TextView shareAppButton,
      @NonNull TextView subscribeManagerButton, @NonNull View subscribeManagerSeparator) {
    this.rootView = rootView;
    this.aboutCategoryText = aboutCategoryText;
    this.appCategoryText = appCategoryText;
    this.appVersion = appVersion;
    this.articleTextSize = articleTextSize;
    this.articleTextSizeButton = articleTextSizeButton;
    this.articleTextSizeSeparator = articleTextSizeSeparator;
    this.buttonAbout = buttonAbout;
    this.buttonCopyright = buttonCopyright;
    this.clearAppDataButton = clearAppDataButton;
    this.contentPolicy = contentPolicy;
    this.darkModeButton = darkModeButton;
    this.darkModeSeparator = darkModeSeparator;
    this.darkModeText = darkModeText;
    this.emailUsButton = emailUsButton;
    this.generalCategory = generalCategory;
    this.generalCategoryText = generalCategoryText;
    this.generalSettingsView = generalSettingsView;
    this.layoutAbout = layoutAbout;
    this.logoutButton = logoutButton;
    this.privacyCategory = privacyCategory;
    this.privacyCategoryText = privacyCategoryText;
    this.privacyControlAds = privacyControlAds;
    this.privacyControlAnalytics = privacyControlAnalytics;
    this.privacyControlCrashlytics = privacyControlCrashlytics;
    this.privacySettingsView = privacySettingsView;
    this.pushCategory = pushCategory;
    this.pushCategoryText = pushCategoryText;
    this.pushSettings = pushSettings;
    this.pushSettingsSeparator = pushSettingsSeparator;
    this.rateAppButton = rateAppButton;
    this.settings = settings;
    this.settingsAppCategorySeparator = settingsAppCategorySeparator;
    this.settingsLayout = settingsLayout;
    this.shareAppButton = shareAppButton;
    this.subscribeManagerButton = subscribeManagerButton;
    this.subscribeManagerSeparator = subscribeManagerSeparator;
  }

  /**
   * Returns the same ScrollView that the settings field holds.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container, and the caller
   * must add it to one itself.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, while parent is still passed so the inflater can build
    // layout params for the root; any attaching is done by the next step.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs the same lookups whether or not the root was attached.
    return bind(root);
  }

  /**
   * Works on an already inflated tree whose root is a ScrollView holding every id below; it
   * inflates nothing itself.
   */
  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Labelled block: each lookup that finds nothing breaks out to the throw after the block, so
    // reaching the return means every view was found.
    missingId: {
      // Lookups run in field order, and the first missing view ends the search. For example, if
      // appVersion is absent, id stays R.id.appVersion, the error names that id, and later views
      // are never checked.
      id = R.id.aboutCategoryText;
      TextView aboutCategoryText = ViewBindings.findChildViewById(rootView, id);
      if (aboutCategoryText == null) {
        break missingId;
      }

      id = R.id.appCategoryText;
      TextView appCategoryText = ViewBindings.findChildViewById(rootView, id);
      if (appCategoryText == null) {
        break missingId;
      }

      id = R.id.appVersion;
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.articleTextSize;
      TextView articleTextSize = ViewBindings.findChildViewById(rootView, id);
      if (articleTextSize == null) {
        break missingId;
      }

      id = R.id.articleTextSizeButton;
      LinearLayout articleTextSizeButton = ViewBindings.findChildViewById(rootView, id);
      if (articleTextSizeButton == null) {
        break missingId;
      }

      id = R.id.articleTextSizeSeparator;
      View articleTextSizeSeparator = ViewBindings.findChildViewById(rootView, id);
      if (articleTextSizeSeparator == null) {
        break missingId;
      }

      id = R.id.buttonAbout;
      LinearLayout buttonAbout = ViewBindings.findChildViewById(rootView, id);
      if (buttonAbout == null) {
        break missingId;
      }

      id = R.id.buttonCopyright;
      TextView buttonCopyright = ViewBindings.findChildViewById(rootView, id);
      if (buttonCopyright == null) {
        break missingId;
      }

      id = R.id.clearAppDataButton;
      TextView clearAppDataButton = ViewBindings.findChildViewById(rootView, id);
      if (clearAppDataButton == null) {
        break missingId;
      }

      id = R.id.contentPolicy;
      LinearLayout contentPolicy = ViewBindings.findChildViewById(rootView, id);
      if (contentPolicy == null) {
        break missingId;
      }

      id = R.id.darkModeButton;
      LinearLayout darkModeButton = ViewBindings.findChildViewById(rootView, id);
      if (darkModeButton == null) {
        break missingId;
      }

      id = R.id.darkModeSeparator;
      View darkModeSeparator = ViewBindings.findChildViewById(rootView, id);
      if (darkModeSeparator == null) {
        break missingId;
      }

      id = R.id.darkModeText;
      TextView darkModeText = ViewBindings.findChildViewById(rootView, id);
      if (darkModeText == null) {
        break missingId;
      }

      id = R.id.emailUsButton;
      TextView emailUsButton = ViewBindings.findChildViewById(rootView, id);
      if (emailUsButton == null) {
        break missingId;
      }

      id = R.id.generalCategory;
      LinearLayout generalCategory = ViewBindings.findChildViewById(rootView, id);
      if (generalCategory == null) {
        break missingId;
      }

      id = R.id.generalCategoryText;
      TextView generalCategoryText = ViewBindings.findChildViewById(rootView, id);
      if (generalCategoryText == null) {
        break missingId;
      }

      id = R.id.generalSettingsView;
      LinearLayout generalSettingsView = ViewBindings.findChildViewById(rootView, id);
      if (generalSettingsView == null) {
        break missingId;
      }

      id = R.id.layoutAbout;
      LinearLayout layoutAbout = ViewBindings.findChildViewById(rootView, id);
      if (layoutAbout == null) {
        break missingId;
      }

      id = R.id.logoutButton;
      LinearLayout logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.privacyCategory;
      LinearLayout privacyCategory = ViewBindings.findChildViewById(rootView, id);
      if (privacyCategory == null) {
        break missingId;
      }

      id = R.id.privacyCategoryText;
      TextView privacyCategoryText = ViewBindings.findChildViewById(rootView, id);
      if (privacyCategoryText == null) {
        break missingId;
      }

      id = R.id.privacyControlAds;
      PrivacySettingsWrapper privacyControlAds = ViewBindings.findChildViewById(rootView, id);
      if (privacyControlAds == null) {
        break missingId;
      }

      id = R.id.privacyControlAnalytics;
      PrivacySettingsWrapper privacyControlAnalytics = ViewBindings.findChildViewById(rootView, id);
      if (privacyControlAnalytics == null) {
        break missingId;
      }

      id = R.id.privacyControlCrashlytics;
      PrivacySettingsWrapper privacyControlCrashlytics = ViewBindings.findChildViewById(rootView, id);
      if (privacyControlCrashlytics == null) {
        break missingId;
      }

      // The resource id here is privacy_settings_view, unlike the camelCase ids around it, so
      // renaming the field or the layout id means keeping this mapping in step.
      id = R.id.privacy_settings_view;
      LinearLayout privacySettingsView = ViewBindings.findChildViewById(rootView, id);
      if (privacySettingsView == null) {
        break missingId;
      }

      id = R.id.pushCategory;
      LinearLayout pushCategory = ViewBindings.findChildViewById(rootView, id);
      if (pushCategory == null) {
        break missingId;
      }

      id = R.id.pushCategoryText;
      TextView pushCategoryText = ViewBindings.findChildViewById(rootView, id);
      if (pushCategoryText == null) {
        break missingId;
      }

      id = R.id.pushSettings;
      FrameLayout pushSettings = ViewBindings.findChildViewById(rootView, id);
      if (pushSettings == null) {
        break missingId;
      }

      id = R.id.pushSettingsSeparator;
      View pushSettingsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (pushSettingsSeparator == null) {
        break missingId;
      }

      id = R.id.rateAppButton;
      TextView rateAppButton = ViewBindings.findChildViewById(rootView, id);
      if (rateAppButton == null) {
        break missingId;
      }

      // settings is the root itself, cast instead of looked up, so it needs no null check; a root
      // that is not a ScrollView fails here with ClassCastException.
      ScrollView settings = (ScrollView) rootView;

      id = R.id.settingsAppCategorySeparator;
      View settingsAppCategorySeparator = ViewBindings.findChildViewById(rootView, id);
      if (settingsAppCategorySeparator == null) {
        break missingId;
      }

      id = R.id.settingsLayout;
      LinearLayout settingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsLayout == null) {
        break missingId;
      }

      id = R.id.shareAppButton;
      TextView shareAppButton = ViewBindings.findChildViewById(rootView, id);
      if (shareAppButton == null) {
        break missingId;
      }

      id = R.id.subscribeManagerButton;
      TextView subscribeManagerButton = ViewBindings.findChildViewById(rootView, id);
      if (subscribeManagerButton == null) {
        break missingId;
      }

      id = R.id.subscribeManagerSeparator;
      View subscribeManagerSeparator = ViewBindings.findChildViewById(rootView, id);
      if (subscribeManagerSeparator == null) {
        break missingId;
      }

      // The root is cast again for rootView, giving the same object as settings.
      return new FragmentSettingsBinding((ScrollView) rootView, aboutCategoryText, appCategoryText,
          appVersion, articleTextSize, articleTextSizeButton, articleTextSizeSeparator, buttonAbout,
          buttonCopyright, clearAppDataButton, contentPolicy, darkModeButton, darkModeSeparator,
          darkModeText, emailUsButton, generalCategory, generalCategoryText, generalSettingsView,
          layoutAbout, logoutButton, privacyCategory, privacyCategoryText, privacyControlAds,
          privacyControlAnalytics, privacyControlCrashlytics, privacySettingsView, pushCategory,
          pushCategoryText, pushSettings, pushSettingsSeparator, rateAppButton, settings,
          settingsAppCategorySeparator, settingsLayout, shareAppButton, subscribeManagerButton,
          subscribeManagerSeparator);
    }
    // getResourceName turns the numeric id back into a name of the form package:type/entry, for
    // example com.zalverel.android.MassisPost:id/appVersion, so the message shows which layout
    // entry is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view throws rather than yielding null, which keeps the @NonNull return of bind and
    // every @NonNull field true.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
