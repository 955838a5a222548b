/*
 * Binds an ad layout rooted in a RelativeLayout, exposing an inner content container, four text
 * views and three image views as non-null fields. inflate builds R.layout.native_ad_layout and
 * passes it to bind. bind performs eight id lookups in a fixed order and creates the binding only
 * after all succeed. The first absent view stops the sequence, and its resource name goes into a
 * NullPointerException, so one failed bind reports at most one missing id.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalverel.android.MassisPost.R;

public final class NativeAdLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found by searching under the root, so it is a child container and a distinct object from
   * rootView.
   */
  @NonNull
  public final RelativeLayout nativeAdContent;

  @NonNull
  public final TextView nativeAdCtaText;

  /**
   * Kept apart from nativeAdIconImage and nativeAdMainImage; each of the three image views comes
   * from its own id in bind.
   */
  @NonNull
  public final ImageView nativeAdDaaIconImage;

  @NonNull
  public final ImageView nativeAdIconImage;

  @NonNull
  public final ImageView nativeAdMainImage;

  @NonNull
  public final TextView nativeAdText;

  @NonNull
  public final TextView nativeAdTitle;

  @NonNull
  public final TextView sponsoredText;

  private NativeAdLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout nativeAdContent, @NonNull TextView nativeAdCtaText,
      @NonNull ImageView nativeAdDaaIconImage, @NonNull ImageView nativeAdIconImage,
      @NonNull ImageView nativeAdMainImage, @NonNull TextView nativeAdText,
      @NonNull TextView nativeAdTitle, @NonNull TextView sponsoredText) {
    this.rootView = rootView;
    this.nativeAdContent = nativeAdContent;
    this.nativeAdCtaText = nativeAdCtaText;
    this.nativeAdDaaIconImage = nativeAdDaaIconImage;
    this.nativeAdIconImage = nativeAdIconImage;
    this.nativeAdMainImage = nativeAdMainImage;
    this.nativeAdText = nativeAdText;
    this.nativeAdTitle = nativeAdTitle;
    this.sponsoredText = sponsoredText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeAdLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, shapes only layout parameters; addView attaches afterward and throws
    // if attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.native_ad_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeAdLayoutBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // Order matters for diagnostics: if both native_ad_title and sponsored_text are absent, only
    // native_ad_title is named, because the title lookup comes first.
    missingId: {
      id = R.id.native_ad_content;
      RelativeLayout nativeAdContent = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdContent == null) {
        break missingId;
      }

      id = R.id.native_ad_cta_text;
      TextView nativeAdCtaText = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdCtaText == null) {
        break missingId;
      }

      id = R.id.native_ad_daa_icon_image;
      ImageView nativeAdDaaIconImage = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdDaaIconImage == null) {
        break missingId;
      }

      id = R.id.native_ad_icon_image;
      ImageView nativeAdIconImage = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdIconImage == null) {
        break missingId;
      }

      id = R.id.native_ad_main_image;
      ImageView nativeAdMainImage = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdMainImage == null) {
        break missingId;
      }

      id = R.id.native_ad_text;
      TextView nativeAdText = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdText == null) {
        break missingId;
      }

      id = R.id.native_ad_title;
      TextView nativeAdTitle = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdTitle == null) {
        break missingId;
      }

      id = R.id.sponsored_text;
      TextView sponsoredText = ViewBindings.findChildViewById(rootView, id);
      if (sponsoredText == null) {
        break missingId;
      }

      // Reached only after all eight lookups returned non-null; the root cast here throws
      // ClassCastException if the layout root is not a RelativeLayout.
      return new NativeAdLayoutBinding((RelativeLayout) rootView, nativeAdContent, nativeAdCtaText,
          nativeAdDaaIconImage, nativeAdIconImage, nativeAdMainImage, nativeAdText, nativeAdTitle,
          sponsoredText);
    }
    // Example: a layout missing only native_ad_main_image passes the first four lookups, breaks
    // with id at R.id.native_ad_main_image, and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
