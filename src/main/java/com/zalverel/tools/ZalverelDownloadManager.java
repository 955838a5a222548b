/*
 * Downloads images through the Android DownloadManager and shows a toast on the current activity
 * when a download succeeds or fails. One shared instance is used; the system service and a
 * download-complete receiver are set up lazily on the first downloadImage call. setCurrentActivity
 * must be called before downloadImage, because the activity is both the context for the file
 * destination and where the result toasts appear.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.ml.MassisPost.R;
import com.zalverel.application.BaseApplication;

public class ZalverelDownloadManager {
    private static ZalverelDownloadManager zalverelDownloadManager;
    private DownloadManager downloadManager;
    private Activity mCurrentActivity;


    public static ZalverelDownloadManager getDownloadManager() {
       if (zalverelDownloadManager == null) {
            zalverelDownloadManager = new ZalverelDownloadManager();
       }
        return zalverelDownloadManager;
    }

    /**
     * Registers the receiver on the application context; since downloadManager is non-null
     * afterwards, this runs and registers only once per instance.
     */
    private void startDownloadManager() {
        downloadManager  = (DownloadManager) BaseApplication.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        BaseApplication.getContext().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void downloadImage(String imageUrl) {
        if (downloadManager == null) {
            startDownloadManager();
        }
        Uri downloadUri = Uri.parse(imageUrl);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.allowScanningByMediaScanner();

        // Saves into the app's external files Downloads folder under the URL's last path segment,
        // so a path ending in "/images/photo.jpg" is saved as "photo.jpg".
        request.setDestinationInExternalFilesDir(mCurrentActivity,
                Environment.DIRECTORY_DOWNLOADS, downloadUri.getLastPathSegment());

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadManager.enqueue(request);
    }

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager.Query query = new DownloadManager.Query();
            // Looks up the finished download by the id in the broadcast, defaulting to 0 when the
            // extra is missing.
            query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
            Cursor cursor = downloadManager.query(query);
            // Statuses other than successful or failed show no toast; the cursor is closed on
            // every path after this check.
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    Toast.makeText(mCurrentActivity, mCurrentActivity.getString(R.string.downloaded_simple), Toast.LENGTH_LONG).show();
                } else if (status == DownloadManager.STATUS_FAILED) {
                    Toast.makeText(mCurrentActivity, mCurrentActivity.getString(R.string.not_downloaded), Toast.LENGTH_LONG).show();
                }
            }
            cursor.close();
        }
    };

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }
}
