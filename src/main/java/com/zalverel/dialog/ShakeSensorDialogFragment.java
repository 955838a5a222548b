/*
 * Asks the user for a site address, checks over the network that the site answers a plugin version
 * request, and on success stores the address and restarts the app with its cache cleared. The
 * field is filled from the first of these that exists: a non-empty saved instance state, lastUrl,
 * the ADDRESS argument, and finally the root_url preference. An empty field or a failed check
 * opens a second alert. That alert's OK button stores the typed text in lastUrl and shows this
 * same fragment again, so the input survives the round trip.
 */
package com.zalverel.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.ml.MassisPost.R;
import com.zalverel.application.AppPreferences;
import com.zalverel.application.AppResources;
import com.zalverel.application.BaseApplication;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.Utils;

public class ShakeSensorDialogFragment extends DialogFragment {
    public static final String ADDRESS = "address";

    private EditText input;
    /**
     * Text for the next onCreateDialog call. showDemoModeAlert sets it before showing the fragment
     * again, so it wins over the ADDRESS argument.
     */
    private String lastUrl;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String savedUrl = savedInstanceState.getString("savedUrl", "");
            // An empty saved string is ignored, so the field falls back to lastUrl, the argument
            // or the preference instead of opening blank.
            if (savedUrl.length() > 0) {
                lastUrl = savedUrl;
            }
        }
        if (lastUrl == null) {
            lastUrl = getArguments().getString(ADDRESS);
        }

        input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Null here means neither saved state nor arguments gave an address. An empty lastUrl, as
        // set after the empty-field alert, is not null and shows an empty field.
        if (lastUrl == null) {
            String value = AppPreferences.getValue("root_url", "http://");
            input.setText(value);
        } else {
            input.setText(lastUrl);
        }
        // Puts the cursor after the prefilled text so the user can append to it.
        input.setSelection(input.getText().length());
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.demo_mode)
                .setMessage(R.string.demo_mode_inst)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final Editable value = input.getText();
                        // An empty field leads to the wrong-url alert with an empty lastUrl, so
                        // the retried dialog is blank rather than showing the preference value.
                        if (value.toString().length() == 0) {
                            showDemoModeAlert(getActivity(), AppResources.getString(R.string.demo_mode_wrong_url), value.toString());
                        } else {
                            String url = value.toString();
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                url = "http://" + url;
                            }
                            final String siteUrl = url;
                            final String pluginUrl = url + SettingsUtils.getPluginUrl();
                            // The dialog is gone once the check answers, so its activity is kept here.
                            final Activity activity = getActivity();
                            // The plugin check goes over the network, so it runs off the UI thread and
                            // its outcome is shown back on it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ZalverelAPI mlAPI = new ZalverelAPI();
                                    // A null plugin version counts as a failed check; any non-null
                                    // result passes.
                                    final boolean ok = mlAPI.getPluginVersion(pluginUrl) != null;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!ok) {
                                                // The alert receives the raw typed text, not the
                                                // scheme-prefixed URL, so the retried dialog shows
                                                // exactly what was entered.
                                                showDemoModeAlert(activity, AppResources.getString(R.string.demo_mode_no_plugin), value.toString());
                                            }
                                            if (ok) {
                                                // Both preferences are written before
                                                // cleanCacheAndRestartApp is called, so the new
                                                // addresses are stored before the restart starts.
                                                AppPreferences.putValue("root_url", siteUrl);
                                                AppPreferences.putValue("plugin_url", pluginUrl);
                                                Toast.makeText(BaseApplication.getContext(), R.string.demo_mode_enabled, Toast.LENGTH_LONG).show();
                                                Utils.cleanCacheAndRestartApp(activity);
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }

                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel only dismisses; nothing is stored.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (input != null) {
            // Keeps what is typed so far, so a recreated dialog gets it back through the savedUrl
            // key read in onCreateDialog.
            outState.putString("savedUrl", input.getText().toString());
        }
    }

    private void showDemoModeAlert(final Activity activity, String message, final String lastUrl) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.demo_mode)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Because lastUrl is no longer null, onCreateDialog skips the ADDRESS
                        // argument and shows this text. The tag matches the one
                        // ShakeSensorListener checks before opening a dialog.
                        ShakeSensorDialogFragment.this.lastUrl = lastUrl;
                        ShakeSensorDialogFragment.this.show(activity.getFragmentManager(), "ShakeSensorDialog");
                    }
                })
                .show();
    }

}
