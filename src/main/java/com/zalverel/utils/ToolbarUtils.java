/*
 * Applies configured colours and titles to a toolbar and the status bar. Every title overload
 * writes into the toolbar's R.id.toolbarTitle TextView and does nothing when the toolbar has no
 * such view. Colour strings go through Utils.safeParseColor with a fallback, and dark-or-light
 * choices use SettingsUtils.isColorDark.
 */
package com.zalverel.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ml.MassisPost.R;
import com.zalverel.application.AppResources;
import com.zalverel.config.InterfaceSettings;

public class ToolbarUtils {

    public static void setTitle(Toolbar toolbar,String title) {
        TextView titleView = toolbar.findViewById(R.id.toolbarTitle);
        if(titleView != null) {
            titleView.setText(title);
            // Without an explicit colour, the title takes the configured background-text colour,
            // or white when that setting does not parse.
            titleView.setTextColor(SettingsUtils.getBackgroundTextColor());
        }
    }

    public static void setTitle(Toolbar toolbar,String title, Integer titleColor) {
        TextView titleView = toolbar.findViewById(R.id.toolbarTitle);
        if(titleView != null) {
            titleView.setText(title);
            titleView.setTextColor(titleColor);
        }
    }
    public static void setTitle(Toolbar toolbar,int resourceId) {
        setTitle(toolbar,AppResources.getString(resourceId));
    }

    public static void setTitle(Toolbar toolbar,int titleResourceId, int titleColor) {
        // The int colour is boxed to reach the Integer overload, the only three-argument form that
        // takes a String and a number.
        setTitle(toolbar,AppResources.getString(titleResourceId), titleColor);
    }

    public static void setTitle(Toolbar toolbar,String nameResourceString, String colorString) {
        // An unparseable colour string gives a black title.
        setTitle(toolbar,nameResourceString,Utils.safeParseColor(colorString,Color.BLACK));
    }

    @SuppressWarnings("deprecation")
    public static void setBackgroundColor(AppCompatActivity activity, Toolbar toolbar,String color) {
        // An empty colour leaves the toolbar's current background.
        if(color.length() != 0) {
            int colorInt = Utils.safeParseColor(color, Color.BLACK);
            toolbar.setBackgroundColor(colorInt);
        }
        // The up arrow is tinted gray when the configured text colour is dark, whatever colour was
        // passed in; this needs an activity with a drawer toggle delegate.
        if (SettingsUtils.isActionBarTextDark()) {
            if (activity != null && activity.getDrawerToggleDelegate() != null) {
                Drawable upArrow = activity.getDrawerToggleDelegate().getThemeUpIndicator();
                DrawableCompat.setTint(upArrow,Color.GRAY);
                toolbar.setNavigationIcon(upArrow);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static void setBackgroundColor(AppCompatActivity activity, Toolbar toolbar) {
        setBackgroundColor(activity, toolbar,InterfaceSettings.instance().getBackgroundColor());
    }

    public static int getBackgroundColor() {
        String bgColor = InterfaceSettings.instance().getBackgroundColor();

        if(bgColor.length() != 0){
            return Utils.safeParseColor(bgColor, Color.BLACK);
        }
        // An empty setting yields 0, which Android treats as fully transparent.
        return 0;
    }

    //region STATUS BAR

    public static void changeStatusBarColor(Activity activity,String hexValue) {
        int color = Utils.safeParseColor(hexValue, Color.WHITE);
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect when translucent status is off and system bar
        // backgrounds are drawn, so both flags are set first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (SettingsUtils.isColorDark(color)) {
            // The decor view flags are read and written back so that only the light-status-bar bit
            // changes. A dark colour clears it for light icons and a light colour sets it for dark
            // icons; an unparseable value falls back to white and gets dark icons.
            int flag = activity.getWindow().getDecorView().getSystemUiVisibility();
            flag = flag & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(flag);
        } else {
            int flag = activity.getWindow().getDecorView().getSystemUiVisibility();
            flag = flag | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(flag);
        }
    }

    public static void changeStatusBarColor(Activity activity) {
        changeStatusBarColor(activity,InterfaceSettings.instance().getBackgroundColor());
    }

    //endregion


}
