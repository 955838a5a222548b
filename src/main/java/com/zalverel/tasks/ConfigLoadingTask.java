/*
 * Runs the settings download on a background thread, then reports on the main thread whether
 * Config counts as loaded.
 */
package com.zalverel.tasks;

import android.os.AsyncTask;

import com.zalverel.config.Config;
import com.zalverel.interfaces.AllDataLoadingCallback;
import com.zalverel.tools.CommonFunctions;

/**
 * Downloads the remote configuration into preferences, then tells the callback, if any, whether a
 * configuration is available.
 */
public class ConfigLoadingTask extends AsyncTask<Void, Void, Boolean> {
    private final AllDataLoadingCallback callback;

    public ConfigLoadingTask(AllDataLoadingCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // The return value is not used; the result comes only from Config.isLoaded() read
        // afterwards.
        CommonFunctions.getSettings();
        return Config.isLoaded();
    }

    @Override
    protected void onPostExecute(Boolean loaded) {
        // A null callback is allowed: the download still runs and the result is dropped.
        if (callback == null) {
            return;
        }
        if (loaded) {
            callback.onLoadedSuccessfully();
        } else {
            callback.onLoadingFailed();
        }
    }
}
