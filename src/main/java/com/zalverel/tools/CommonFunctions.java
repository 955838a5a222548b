/*
 * Static helpers shared by the network and UI code: connectivity checks, URL classification, small
 * HTTP fetches, local broadcasts of auth changes, a per-session post counter and the remote
 * settings download. readStream and getDataString are the pieces the HTTP code uses to read reply
 * bodies and build form bodies. getSettings follows redirects by hand and stores the config JSON
 * in preferences.
 */
package com.zalverel.tools;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalverel.application.AppPreferences;
import com.zalverel.application.BaseApplication;
import com.zalverel.utils.SettingsUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class CommonFunctions {
    private static final String PDF_SUFFIX = ".pdf";
    public static boolean downloading = false;

    public static boolean hasInternet() {
        Context context = BaseApplication.getContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // No active network counts as offline; a network that is still connecting already counts
        // as online.
        return networkInfo != null ? networkInfo.isConnectedOrConnecting() : false;
    }

    public static int getID(String s) {
        int size = s.length();
        // Walks back over trailing digits, so post-123 gives 123; a string with no trailing digits
        // parses an empty string and throws NumberFormatException, as does a number beyond int
        // range.
        while (size > 0 && Character.isDigit(s.charAt(size - 1)))
            size--;
        return Integer.parseInt(s.substring(size));
    }

    public static boolean hasImageSuffix(String url) {
        url = url.toLowerCase();

        // Lowercasing first lets IMG.JPG?w=200 match, since .jpg at index 3 comes before ? at 7;
        // only the first occurrence of each extension and of ? is compared.
        return url.endsWith(".jpeg") || url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".gif") ||
                (url.contains(".jpeg") && url.contains("?") && url.indexOf(".jpeg") < url.indexOf("?")) ||
                (url.contains(".png") && url.contains("?") && url.indexOf(".png") < url.indexOf("?")) ||
                (url.contains(".jpg") && url.contains("?") && url.indexOf(".jpg") < url.indexOf("?")) ||
                (url.contains(".gif") && url.contains("?") && url.indexOf(".gif") < url.indexOf("?"));
    }

    public static boolean hasPdfSuffix(String url) {
        url = url.toLowerCase();

        // Only a bare ending counts, so a URL with a query after .pdf does not match.
        return url.endsWith(PDF_SUFFIX);
    }

    public static String getJsonMessageFromUrl(String messageUrl){
        Response response;
        try {
            OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

            Request.Builder requestBuilder = new Request.Builder().url(messageUrl);
            // The header is added whenever verification is enabled, even when no one is logged in
            // and the stored value is empty.
            if (AuthorizeFunctions.isVerificationHeaderEnabled()) {
                requestBuilder.header("x-ml-validation", AuthorizeFunctions.getAuthorizationHeader());
            }

            response = okHttpClient.newCall(requestBuilder.build()).execute();
        } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return null;
        }

        try {
            // Any failure after the request, such as a non-JSON body, is logged and yields null,
            // as does JSON without a message key.
            JSONObject data = new JSONObject(response.body().string());
            if (data.has("message")) {
                return data.getString("message");
            }
            return null;
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
            return null;
        }
    }

    public static void updatingLoadedPages() {
        // Uses the same action as updateBottomTabs; the two differ only in their extras.
        Intent intent = new Intent("updated-auth-state");
        intent.putExtra("message", "Auth state updated!");
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
    }

    public static void updateBottomTabs(int[] tabNumbers) {
        Intent intent = new Intent("updated-auth-state");
        intent.putExtra("TAB_NUMBER", tabNumbers);
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
    }

    public static void addPostsPerSession() {
        int shown = AppPreferences.getValue("posts_per_session", 0) + 1;
        AppPreferences.putValue("posts_per_session", shown);
    }

    public static Integer getPostsPerSession() {
        return AppPreferences.getValue("posts_per_session", 0);
    }

    public static void resetPostsPerSession() {
        AppPreferences.putValue("posts_per_session", 0);
    }

    public static void getSettings() {
        JSONObject result = null;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(SettingsUtils.getConfigUrl()).openConnection();
            if (checkRedirect(urlConnection)) {
                // At most six further hops are followed; if the sixth still redirects, its non-200
                // status below means no config is stored.
                for (int i = 0; i < 6; i++) {
                    String newLocation = urlConnection.getHeaderField("Location");
                    System.out.println("Redirect config loading to URL : " + newLocation);

                    urlConnection.disconnect();
                    urlConnection = (HttpURLConnection) new URL(newLocation).openConnection();
                    if (checkRedirect(urlConnection) == false) {
                        break;
                    }
                }
            }

            InputStream in;
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = urlConnection.getInputStream();
            } else {
                in = null; // an error reply, even a JSON one, is no config: the stored one stays
            }

            String data = null;
            if (in != null) {
                data = CommonFunctions.readStream(in);
                in.close();
            }
            urlConnection.disconnect();

            if (data != null) {
                result = new JSONObject(data);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        try {
            // The update time is written even when the download failed, so a failed fetch still
            // counts as a refresh.
            if (result != null) {
                AppPreferences.putValue("config", result.toString());
            }
            AppPreferences.putValue("settings_update_time", Calendar.getInstance().getTimeInMillis());

            // Analytics start unless privacy_analytics was set to false; a missing preference
            // counts as enabled.
            if (AppPreferences.getValue("privacy_analytics", true)) {
                EventsTracker.activateAnalytics();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean checkRedirect(HttpURLConnection urlConnection) throws IOException {
        int status = urlConnection.getResponseCode();

        // Only 301, 302 and 303 count as redirects; getResponseCode also performs the request if
        // it has not been made yet.
        return (status != HttpURLConnection.HTTP_OK &&
                (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER));
    }

    public static String readStream(InputStream is) {

        StringBuilder sb = new StringBuilder();
        BufferedReader r = null;
        try {
            r = new BufferedReader(new InputStreamReader(is));

            // Lines are joined without separators, so a reply of line a then line b comes back as
            // ab. The reader is not closed here; callers close the stream.
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After a read error, whatever was read so far is returned.
        return sb.toString();
    }

    public static String getDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        // Pairs are joined with & in HashMap iteration order; URLEncoder turns a space into +, so
        // password p w becomes password=p+w, and a null key or value makes encode throw.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }
}
