/*
 * Holds typed references to the views of the small_ad_common layout, so callers reach each view by
 * field instead of looking it up by ID. The inflate methods build the view tree detached, add it
 * to the parent only when asked, and then pass the root to bind. bind looks up each required child
 * in turn and wraps the two included sub-layouts in their own bindings. If any lookup fails, bind
 * throws instead of returning a partly filled object. All fields are final, so an instance keeps
 * pointing at the same views for its whole life.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalverel.android.MassisPost.R;

public final class SmallAdCommonBinding implements ViewBinding {
  /**
   * Returned by getRoot, and it is the same object as container, because bind casts the root view
   * for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final LinearLayout buttonAndSponsoredContainer;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView ivLogo;

  /**
   * A binding for an included sub-layout, not a plain view, built by passing the found child to
   * AdAttributionContainerBinding.bind.
   */
  @NonNull
  public final AdAttributionContainerBinding smallAdAttributionContainer;

  @NonNull
  public final AdChoicesContainerBinding smallAdChoicesContainer;

  @NonNull
  public final TextView tvBottomMain;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvSponsored;

  private SmallAdCommonBinding(@NonNull RelativeLayout rootView, @NonNull Button btnAction,
      @NonNull LinearLayout buttonAndSponsoredContainer, @NonNull RelativeLayout container,
      @NonNull ImageView ivLogo, @NonNull AdAttributionContainerBinding smallAdAttributionContainer,
      @NonNull AdChoicesContainerBinding smallAdChoicesContainer,
      @NonNull TextView tvBottomMain, @NonNull TextView tvDescription, @NonNull TextView tvPrice,
      @NonNull TextView tvSponsored) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.buttonAndSponsoredContainer = buttonAndSponsoredContainer;
    this.container = container;
    this.ivLogo = ivLogo;
    this.smallAdAttributionContainer = smallAdAttributionContainer;
    this.smallAdChoicesContainer = smallAdChoicesContainer;
    this.tvBottomMain = tvBottomMain;
    this.tvDescription = tvDescription;
    this.tvPrice = tvPrice;
    this.tvSponsored = tvSponsored;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmallAdCommonBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no parent to build layout params for the root from, and the
    // view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmallAdCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false, so the inflater returns the layout's own root and not the
    // parent. The parent is still passed so that it can supply layout params, and attaching
    // happens by hand below.
    View root = inflater.inflate(R.layout.small_ad_common, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmallAdCommonBinding bind(@NonNull View rootView) {
    // id holds the most recent ID tried, so the code after the labeled block can name the view
    // that was not found.
    int id;
    // Each failed lookup breaks out of this block. Leaving it without the return means a required
    // child is missing.
    missingId: {
      id = R.id.btnAction;
      Button btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.buttonAndSponsoredContainer;
      LinearLayout buttonAndSponsoredContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonAndSponsoredContainer == null) {
        break missingId;
      }

      // The root itself is exposed as container, so the layout's root must be a RelativeLayout, or
      // this cast throws ClassCastException.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.ivLogo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.small_ad_attribution_container;
      View smallAdAttributionContainer = ViewBindings.findChildViewById(rootView, id);
      if (smallAdAttributionContainer == null) {
        break missingId;
      }
      // The nested bind checks its own children and can throw for an ID inside the sub-layout,
      // before the remaining lookups here run.
      AdAttributionContainerBinding binding_smallAdAttributionContainer = AdAttributionContainerBinding.bind(smallAdAttributionContainer);

      id = R.id.small_ad_choices_container;
      View smallAdChoicesContainer = ViewBindings.findChildViewById(rootView, id);
      if (smallAdChoicesContainer == null) {
        break missingId;
      }
      AdChoicesContainerBinding binding_smallAdChoicesContainer = AdChoicesContainerBinding.bind(smallAdChoicesContainer);

      id = R.id.tvBottomMain;
      TextView tvBottomMain = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomMain == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvSponsored;
      TextView tvSponsored = ViewBindings.findChildViewById(rootView, id);
      if (tvSponsored == null) {
        break missingId;
      }

      return new SmallAdCommonBinding((RelativeLayout) rootView, btnAction,
          buttonAndSponsoredContainer, container, ivLogo, binding_smallAdAttributionContainer,
          binding_smallAdChoicesContainer, tvBottomMain, tvDescription, tvPrice, tvSponsored);
    }
    // Turns the numeric ID into its resource name, in the form package:id/tvPrice, so the message
    // names the view that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
