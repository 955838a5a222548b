/*
 * Shares posts and feature images through Android share choosers, and lists the non-browser apps
 * that can open a link. Browser packages are found once by resolving a web link and kept in a
 * static list, which getExternalAppsForUrl subtracts from a URL's handlers. Both share paths read
 * a limited-sharing resource flag. When it is set, the chooser wraps an email intent and adds
 * labelled intents for packages whose names contain fixed fragments; otherwise a plain ACTION_SEND
 * chooser is shown. Image sharing first needs write-storage permission, then downloads the image,
 * saves it under Pictures and shares a FileProvider URI.
 */
package com.zalverel.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ml.MassisPost.R;
import com.zalverel.application.AppResources;
import com.zalverel.data.database.entity.PostEntity;
import com.zalverel.tools.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    /**
     * Cached browser package names, filled on the first call to getWebBrowserList and never
     * refreshed, so browsers installed later are not seen until the process restarts.
     */
    private static ArrayList<String> browserPackages = null;
    /**
     * Intent extra key under which a pending image URL is kept on the activity's intent while the
     * storage permission is requested.
     */
    public static String EXTRA_IMAGE_URL = "#extra.image.url";
    /**
     * Request code passed to requestPermissions, for matching the permission result.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 1;

    private static List<String> getWebBrowserList(Context context) {
        if (browserPackages != null) {
            return browserPackages;
        }
        ArrayList<String> list = new ArrayList<String>();
        String link = "http://www.google.com";
        // Any app that resolves a plain web link is treated as a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> matchedApps = packageManager.queryIntentActivities(intent, 0);
        for (int i = 0; i < matchedApps.size(); ++i) {
            list.add(matchedApps.get(i).activityInfo.packageName);
        }

        browserPackages = list;
        return list;
    }

    public static List<String> getExternalAppsForUrl(Context context, String url) {
        List<String> returnList = new ArrayList<>();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> matchedApps = packageManager.queryIntentActivities(intent, 0);
        // Each handler of the URL is kept only if its package is not in the browser list; an app
        // with several matching activities is added once per activity.
        for (int i = 0; i < matchedApps.size(); i++) {
            String packageName = matchedApps.get(i).activityInfo.packageName;
            boolean isBrowser = false;
            // The browser list is cached after the first call, so calling getWebBrowserList inside
            // the loop does not query the package manager again.
            for (int j = 0; j < getWebBrowserList(context).size(); j++) {
                if (getWebBrowserList(context).get(j).equals(packageName)) {
                    isBrowser = true;
                }
            }

            if (!isBrowser) {
                returnList.add(packageName);
            }
        }

        return returnList;
    }

    public static void sharePost(Activity activity, PostEntity post) {
        sharePostTitleUrl(activity, post);
    }

    private static void sharePostTitleUrl(Activity activity, PostEntity post) {
        // Limited sharing builds the chooser around an email intent of type message/rfc822 and
        // offers the matching apps as extra initial entries.
        if (AppResources.getBoolean(R.bool.limited_sharing)) {
            Intent email = new Intent();
            email.setAction(Intent.ACTION_SEND);

            email.putExtra(Intent.EXTRA_TEXT, post.getTitle() + ":\n" + post.getPermalink());
            email.putExtra("EXTRA_URL", post.getPermalink());
            email.setType("message/rfc822");
            PackageManager packageManager = activity.getPackageManager();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            Intent chooser = Intent.createChooser(email, AppResources.getString(R.string.msg_share_via));
            // The text/plain query only finds candidate share targets; that intent is never
            // started itself.
            List<ResolveInfo> resInfo = packageManager.queryIntentActivities(shareIntent, 0);
            List<LabeledIntent> intentList = new ArrayList<>();
            for (int i = 0; i < resInfo.size(); i++) {
                // Wrap each allowed share target with its label in a LabeledIntent
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                // A package containing android.email is not added to the list. Instead the email
                // intent is pinned to it, so the chooser's main target is that app; if several
                // packages match, the last one wins.
                if (packageName.contains("android.email")) {
                    email.setPackage(packageName);
                } else if (packageName.contains("twitter")
                        || packageName.contains("tweetcaster")
                        || packageName.contains("twidroid")
                        || packageName.contains("facebook")
                        || packageName.contains("whatsapp")
                        || packageName.contains("android.gm")) {
                    Intent intent = new Intent();
                    // An explicit component makes each extra entry open that exact activity, shown
                    // with the app's own label and icon.
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, post.getTitle() + ":\n" + post.getPermalink());
                    intent.putExtra("EXTRA_URL", post.getPermalink());
                    intent.setType("text/plain");
                    intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(packageManager), ri.icon));
                }
            }

            LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
            // The initial intents are listed ahead of the email intent's own targets; an empty
            // array leaves just those targets.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            activity.startActivity(chooser);
        } else {
            // Without limited sharing, every text/plain ACTION_SEND target is offered.
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, post.getTitle() + ":\n" + post.getPermalink());
            shareIntent.putExtra("EXTRA_URL", post.getPermalink());
            shareIntent.setType("text/plain");
            activity.startActivity(Intent.createChooser(shareIntent, AppResources.getString(R.string.msg_share_via)));
        }
    }

    // Storage Permissions variables
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Checks if the app has permission to write to device storage
     * If the app does not has permission then the user will be prompted to grant permissions
     *
     * @param activity Requires parent activity
     */
    private static boolean verifyStoragePermissions(Activity activity, String imageUrl) {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // When permission is missing, the URL is stored on the activity's intent under
        // EXTRA_IMAGE_URL, where a permission-result handler for REQUEST_EXTERNAL_STORAGE can read
        // it back. Returning false tells the caller to share nothing yet.
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            activity.getIntent().putExtra(EXTRA_IMAGE_URL, imageUrl);
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
            return false;
        }
        return true;
    }

    public static void shareFeatureImage(final Activity activity, String imageUrl) {
        // Null or empty URLs are ignored.
        if(TextUtils.isEmpty(imageUrl)) return;

        if(verifyStoragePermissions(activity,imageUrl)) {

            File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The file name is the text after the last slash, query string included, so
            // .../img/a.jpg?w=2 gives a.jpg?w=2; a URL without a slash uses the whole string. An
            // existing file of that name in Pictures is overwritten.
            String filename = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
            final File fileForImage = new File(picturesDir, filename);
            // Glide loads asynchronously into the 800 by 600 target. Everything below runs in the
            // callback once a bitmap is ready, so a failed load shares nothing.
            Glide.with(activity).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>(800, 600) {  // width 800, height 600
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {

                    try {
                        OutputStream out = new FileOutputStream(fileForImage);
                        try {
                            // The image is saved as JPEG at quality 90 whatever the source format,
                            // and the file keeps the name taken from the URL even if its extension
                            // differs.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.flush();
                        } finally {
                            // The stream is closed before the URI is handed out, so receivers see the
                            // complete file; a failed write closes it too.
                            out.close();
                        }

                        // The authority must match the FileProvider declared for the app, and the
                        // Pictures directory must be among its configured paths, or getUriForFile
                        // throws IllegalArgumentException.
                        final Uri openUri = FileProvider.getUriForFile(activity, "com.ml.MassisPost.fileprovider", fileForImage);

                        if (AppResources.getBoolean(R.bool.limited_sharing)) {
                            Intent email = new Intent();
                            email.setAction(Intent.ACTION_SEND);

                            email.putExtra(Intent.EXTRA_STREAM, openUri);
                            email.setType("image/*");
                            PackageManager packageManager = activity.getPackageManager();

                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");

                            Intent chooser = Intent.createChooser(email, AppResources.getString(R.string.msg_share_via));
                            List<ResolveInfo> resInfo = packageManager.queryIntentActivities(shareIntent, 0);
                            List<LabeledIntent> intentList = new ArrayList<>();
                            for (int i = 0; i < resInfo.size(); i++) {
                                // Wrap each allowed share target with its label in a LabeledIntent
                                ResolveInfo ri = resInfo.get(i);
                                String packageName = ri.activityInfo.packageName;
                                if (packageName.contains("android.email")) {
                                    email.setPackage(packageName);
                                } else if (packageName.contains("twitter")
                                        || packageName.contains("tweetcaster")
                                        || packageName.contains("twidroid")
                                        || packageName.contains("facebook")
                                        || packageName.contains("whatsapp")
                                        || packageName.contains("android.gm")) {
                                    Intent intent = new Intent();
                                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                                    intent.setAction(Intent.ACTION_SEND);
                                    intent.putExtra(Intent.EXTRA_STREAM, openUri);
                                    intent.setType("image/*");
                                    intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(packageManager), ri.icon));
                                }
                            }

                            LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
                            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                            activity.startActivity(chooser);

                        } else {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_STREAM, openUri);
                            intent.setType("image/*");
                            activity.startActivity(Intent.createChooser(intent,
                                    AppResources.getString(R.string.msg_share_via)));
                        }
                    } catch (IOException e) {
                        // A failed save is logged, and the share is dropped without telling the
                        // user.
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                }
            });
        }

    }
}
