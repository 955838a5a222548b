/*
 * Gives typed, direct access to the views of the article_list_item_extended layout, so callers
 * need not look each one up again. Both inflate overloads create the view tree and hand it to
 * bind. bind searches the root for eight required children by ID and builds the binding only when
 * every one is found. A binding that exists therefore has all of its public fields non-null.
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

public final class ArticleListItemExtendedBinding implements ViewBinding {
  /**
   * The layout's top-level view; getRoot returns it, and bind searches beneath it for the other
   * views.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout commentsLine;

  @NonNull
  public final ImageView imageComments;

  @NonNull
  public final ImageView imgArt;

  @NonNull
  public final TextView textComments;

  @NonNull
  public final TextView txtCustom1;

  @NonNull
  public final TextView txtDateArt;

  @NonNull
  public final TextView txtExcerpt;

  @NonNull
  public final TextView txtTitleArt;

  /**
   * Only bind calls this constructor, and only after each lookup has succeeded, so no argument
   * arrives null.
   */
  private ArticleListItemExtendedBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout commentsLine, @NonNull ImageView imageComments,
      @NonNull ImageView imgArt, @NonNull TextView textComments, @NonNull TextView txtCustom1,
      @NonNull TextView txtDateArt, @NonNull TextView txtExcerpt, @NonNull TextView txtTitleArt) {
    this.rootView = rootView;
    this.commentsLine = commentsLine;
    this.imageComments = imageComments;
    this.imgArt = imgArt;
    this.textComments = textComments;
    this.txtCustom1 = txtCustom1;
    this.txtDateArt = txtDateArt;
    this.txtExcerpt = txtExcerpt;
    this.txtTitleArt = txtTitleArt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleListItemExtendedBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the XML layout parameters of the root are not resolved against
    // any container, and the returned view is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleListItemExtendedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and added by hand afterwards, so parent still
    // supplies layout params and the method still returns the inflated root. parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.article_list_item_extended, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleListItemExtendedBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path while id still
    // holds the failing ID. For example, if img_art is absent, id equals R.id.img_art when the
    // block exits.
    missingId: {
      id = R.id.commentsLine;
      LinearLayout commentsLine = ViewBindings.findChildViewById(rootView, id);
      if (commentsLine == null) {
        break missingId;
      }

      id = R.id.image_comments;
      ImageView imageComments = ViewBindings.findChildViewById(rootView, id);
      if (imageComments == null) {
        break missingId;
      }

      id = R.id.img_art;
      ImageView imgArt = ViewBindings.findChildViewById(rootView, id);
      if (imgArt == null) {
        break missingId;
      }

      id = R.id.text_comments;
      TextView textComments = ViewBindings.findChildViewById(rootView, id);
      if (textComments == null) {
        break missingId;
      }

      id = R.id.txt_custom1;
      TextView txtCustom1 = ViewBindings.findChildViewById(rootView, id);
      if (txtCustom1 == null) {
        break missingId;
      }

      id = R.id.txt_date_art;
      TextView txtDateArt = ViewBindings.findChildViewById(rootView, id);
      if (txtDateArt == null) {
        break missingId;
      }

      id = R.id.txt_excerpt;
      TextView txtExcerpt = ViewBindings.findChildViewById(rootView, id);
      if (txtExcerpt == null) {
        break missingId;
      }

      id = R.id.txt_title_art;
      TextView txtTitleArt = ViewBindings.findChildViewById(rootView, id);
      if (txtTitleArt == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ArticleListItemExtendedBinding((LinearLayout) rootView, commentsLine,
          imageComments, imgArt, textComments, txtCustom1, txtDateArt, txtExcerpt, txtTitleArt);
    }
    // Converts the numeric ID into its resource name, so the exception text names the absent view
    // instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
