package com.zalverel.application;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.BoolRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

/**
 * Static access to the app's resources through BaseApplication.getContext(), so it works from
 * Application.onCreate on, before any activity exists.
 */
public class AppResources {

    private static Resources getResources() {
        return BaseApplication.getContext().getResources();
    }

    public static String getString(@StringRes int id) {
        return getResources().getString(id);
    }

    public static String getString(@StringRes int id, Object... formatArgs) {
        return getResources().getString(id, formatArgs);
    }

    public static boolean getBoolean(@BoolRes int id) {
        return getResources().getBoolean(id);
    }

    public static int getInteger(@IntegerRes int id) {
        return getResources().getInteger(id);
    }

    public static float getDimension(@DimenRes int id) {
        return getResources().getDimension(id);
    }

    /**
     * Loaded with the application's theme. Callers tint the result, so each call gets its own
     * drawable state.
     */
    public static Drawable getDrawable(@DrawableRes int id) {
        return ContextCompat.getDrawable(BaseApplication.getContext(), id).mutate();
    }
}
