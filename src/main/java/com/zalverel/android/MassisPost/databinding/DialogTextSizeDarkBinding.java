/*
 * Binds the dialog_text_size_dark layout with the same shape as the light text-size dialog: three
 * size rows, each with a name and an example TextView, plus a title. Both inflate overloads build
 * the tree and call bind. bind uses the root as dialogTextSize, then checks the ten other views by
 * ID and stops at the first one missing. The binding exists only when all ten are found.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalverel.android.MassisPost.R;

public final class DialogTextSizeDarkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field is the same object as rootView; bind casts the root into it rather than searching
   * for a child.
   */
  @NonNull
  public final LinearLayout dialogTextSize;

  @NonNull
  public final RelativeLayout largeSize;

  @NonNull
  public final RelativeLayout mediumSize;

  @NonNull
  public final RelativeLayout normalSize;

  @NonNull
  public final TextView sizeExampleLarge;

  @NonNull
  public final TextView sizeExampleMedium;

  @NonNull
  public final TextView sizeExampleNormal;

  @NonNull
  public final TextView sizeNameLarge;

  @NonNull
  public final TextView sizeNameMedium;

  @NonNull
  public final TextView sizeNameNormal;

  @NonNull
  public final TextView title;

  /**
   * The adjacent TextView parameters share one type, so the compiler cannot catch a reordering;
   * the order must stay aligned with bind's constructor call.
   */
  private DialogTextSizeDarkBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dialogTextSize, @NonNull RelativeLayout largeSize,
      @NonNull RelativeLayout mediumSize, @NonNull RelativeLayout normalSize,
      @NonNull TextView sizeExampleLarge, @NonNull TextView sizeExampleMedium,
      @NonNull TextView sizeExampleNormal, @NonNull TextView sizeNameLarge,
      @NonNull TextView sizeNameMedium, @NonNull TextView sizeNameNormal, @NonNull TextView title) {
    this.rootView = rootView;
    this.dialogTextSize = dialogTextSize;
    this.largeSize = largeSize;
    this.mediumSize = mediumSize;
    this.normalSize = normalSize;
    this.sizeExampleLarge = sizeExampleLarge;
    this.sizeExampleMedium = sizeExampleMedium;
    this.sizeExampleNormal = sizeExampleNormal;
    this.sizeNameLarge = sizeNameLarge;
    this.sizeNameMedium = sizeNameMedium;
    this.sizeNameNormal = sizeNameNormal;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTextSizeDarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTextSizeDarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Differs from the light binding only in the layout resource it inflates. Inflating unattached
    // and then adding manually keeps parent's layout params, and requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_text_size_dark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTextSizeDarkBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    missingId: {
      // The cast happens before any lookup, so a root of another type throws ClassCastException
      // before any absent ID could be reported.
      LinearLayout dialogTextSize = (LinearLayout) rootView;

      // These IDs are the same R.id values the light text-size binding uses, so the dark layout
      // must define every one. An ID renamed in only one layout breaks bind for that layout alone.
      id = R.id.large_size;
      RelativeLayout largeSize = ViewBindings.findChildViewById(rootView, id);
      if (largeSize == null) {
        break missingId;
      }

      id = R.id.medium_size;
      RelativeLayout mediumSize = ViewBindings.findChildViewById(rootView, id);
      if (mediumSize == null) {
        break missingId;
      }

      id = R.id.normal_size;
      RelativeLayout normalSize = ViewBindings.findChildViewById(rootView, id);
      if (normalSize == null) {
        break missingId;
      }

      id = R.id.size_example_large;
      TextView sizeExampleLarge = ViewBindings.findChildViewById(rootView, id);
      if (sizeExampleLarge == null) {
        break missingId;
      }

      id = R.id.size_example_medium;
      TextView sizeExampleMedium = ViewBindings.findChildViewById(rootView, id);
      if (sizeExampleMedium == null) {
        break missingId;
      }

      id = R.id.size_example_normal;
      TextView sizeExampleNormal = ViewBindings.findChildViewById(rootView, id);
      if (sizeExampleNormal == null) {
        break missingId;
      }

      id = R.id.size_name_large;
      TextView sizeNameLarge = ViewBindings.findChildViewById(rootView, id);
      if (sizeNameLarge == null) {
        break missingId;
      }

      id = R.id.size_name_medium;
      TextView sizeNameMedium = ViewBindings.findChildViewById(rootView, id);
      if (sizeNameMedium == null) {
        break missingId;
      }

      id = R.id.size_name_normal;
      TextView sizeNameNormal = ViewBindings.findChildViewById(rootView, id);
      if (sizeNameNormal == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // rootView and dialogTextSize receive the same LinearLayout.
      return new DialogTextSizeDarkBinding((LinearLayout) rootView, dialogTextSize, largeSize,
          mediumSize, normalSize, sizeExampleLarge, sizeExampleMedium, sizeExampleNormal,
          sizeNameLarge, sizeNameMedium, sizeNameNormal, title);
    }
    // Turns the last assigned id, always the failing one, into its resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
