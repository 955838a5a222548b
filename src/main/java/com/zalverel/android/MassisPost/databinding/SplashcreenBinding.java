/*
 * Wraps the splashcreen layout, whose root is a single ImageView, so getRoot and splashImage
 * return the same view. The inflate methods build the layout detached and attach it only when
 * asked. bind then only casts the root, since there are no child views to look up.
 */
package com.zalverel.android.MassisPost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalverel.android.MassisPost.R;

public final class SplashcreenBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView splashImage;

  private SplashcreenBinding(@NonNull ImageView rootView, @NonNull ImageView splashImage) {
    this.rootView = rootView;
    this.splashImage = splashImage;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashcreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashcreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the ImageView itself. Attaching is done
    // separately below, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.splashcreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashcreenBinding bind(@NonNull View rootView) {
    // Fails at once with the message rootView on a null argument. A root that is not an ImageView
    // fails instead at the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ImageView splashImage = (ImageView) rootView;

    return new SplashcreenBinding((ImageView) rootView, splashImage);
  }
}
