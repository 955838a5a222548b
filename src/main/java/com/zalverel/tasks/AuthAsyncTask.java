/*
 * Logs a user in by POSTing a form-encoded username and password over HTTPS on a background
 * thread, then reports the outcome to a callback on the main thread. The constructor builds the
 * body, doInBackground sends it to the URL given to execute and turns the JSON reply into a
 * ServerResponse, and onPostExecute treats a non-empty token as success. The Set-Cookie values of
 * a successful reply are passed along in the same response.
 */
package com.zalverel.tasks;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ml.MassisPost.R;
import com.zalverel.application.AppResources;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.CommonFunctions;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class AuthAsyncTask extends AsyncTask<String, Void, AuthAsyncTask.ServerResponse> {
    private AuthTaskResultCallback resultCallback;
    private String postData;

    public AuthAsyncTask(String user, String password, AuthTaskResultCallback callback) {
        // The body and callback are set only when all three arguments are non-null.
        if(user != null && password != null && callback != null) {

            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("username", user);
            postDataParams.put("password", password);

            try {
                // For user ann and password p w this gives something like
                // username=ann&password=p+w, in HashMap iteration order.
                postData = CommonFunctions.getDataString(postDataParams);
                this.resultCallback = callback;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected ServerResponse doInBackground(String... strings) {
        try {
            // The first execute argument is the login URL; a plain http URL fails the cast below,
            // ends in the catch and yields null.
            URL url = new URL(strings[0]);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Content-Length", Integer.toString(postData.length()));
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setUseCaches(false);

            if (postData != null) {
                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(postData);
                wr.flush();
                wr.close();
            }
            int responseCode = urlConnection.getResponseCode();

            InputStream in;
            // A non-200 reply is still read, from the error stream, so the server's JSON message
            // can reach onAuthFailed.
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                in = new BufferedInputStream(urlConnection.getInputStream());
            } else {
                in = new BufferedInputStream(urlConnection.getErrorStream());
            }

            String result = CommonFunctions.readStream(in);
            in.close();

            // Gson fills the status, token, cookies and message fields from matching keys; a body
            // that is not a JSON object throws, and the task yields null.
            JsonObject object = (JsonObject) new JsonParser().parse(result);
            Gson gson = new Gson();
            ServerResponse response = gson.fromJson(object, ServerResponse.class);
            // Only a 200 reply takes the token and cookies from headers; with the verification
            // header disabled, the token is whatever a token key in the body held, if any.
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                if (AuthorizeFunctions.isVerificationHeaderEnabled()) {
                    response.token = urlConnection.getHeaderField("x-ml-validation");
                }
                response.cookies = urlConnection.getHeaderFields().get("Set-Cookie");
            }
            urlConnection.disconnect();

            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ServerResponse serverResponse) {
        // A null response means the request or parsing failed, so the generic backend error string
        // is reported instead of a server message.
        if (serverResponse != null) {
            if (serverResponse.token != null && !serverResponse.token.isEmpty()) {
                resultCallback.onAuthSuccessful(serverResponse);
            } else {
                resultCallback.onAuthFailed(serverResponse.message);
            }
        } else {
            resultCallback.onAuthFailed(AppResources.getString(R.string.backend_error));
        }
    }

    public class ServerResponse {
        String status;
        public String token;
        public List<String> cookies;
        String message;

        public ServerResponse(String status, String message) {
            this.status = status;
            this.message = message;
        }
    }
}
