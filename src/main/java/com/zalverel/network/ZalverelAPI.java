/*
 * Client for a WordPress plugin backend, built on OkHttp, Retrofit and Gson. One OkHttp client
 * with two-minute timeouts sends every request with headers rebuilt by getHeaders, covering
 * platform, subscription state, validation and local read counts. The retrofit field is shared
 * state: initializeRetrofit replaces it with a new base URL, and each request path calls that
 * first, then creates its adapter. Post lists come from the plugins URL through a Gson converter
 * with lenient number adapters. Permalink and URL lookups are parsed with org.json and saved to
 * PostsTable. Most failures are logged to Crashlytics and returned as null or a false result, but
 * getAllPosts and getPostsBySearch throw IOException.
 */
package com.zalverel.network;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zalverel.application.BaseApplication;
import com.zalverel.models.DateDeserializer;
import com.zalverel.models.Image;
import com.zalverel.models.ImageDeserializer;
import com.zalverel.models.Post;
import com.zalverel.models.PostsResponseObject;
import com.zalverel.sqlite.PostOpenCountTable;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.Crashlytics;
import com.zalverel.tools.DatabaseFunctions;
import com.zalverel.utils.SettingsUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ZalverelAPI {
    private static final String USER_AGENT = "User-Agent";

    /**
     * headers(...) replaces the request's whole header set, so any header set earlier on the
     * request is dropped. getHeaders, with its database read, runs once per request.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    return chain.proceed(chain.request().newBuilder()
                            .headers(getHeaders()).build());
                }
            }).build();

    /**
     * Reads every number as a string, so both 12 and "12" parse and "" becomes 0. A non-integer
     * such as "1.5" throws a JsonSyntaxException caused by NumberFormatException, which
     * getPostsResult treats as success with a null list.
     */
    public class IntegerTypeAdapter extends TypeAdapter<Number> {
        @Override public void write(JsonWriter jsonWriter, Number number) throws IOException {
            if (number == null) {
                jsonWriter.nullValue();
                return;
            }

            jsonWriter.value(number);
        }

        @Override public Number read(JsonReader jsonReader) throws IOException {
            // The null token is consumed so the reader stays in step with the next value.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }

            try {
                String number = jsonReader.nextString();
                if("".equals(number)) {
                    return 0;
                }
                return Integer.parseInt(number);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
    }

    /**
     * Same rules as IntegerTypeAdapter for Double fields: "" becomes 0.0 and unparsable text
     * becomes a JsonSyntaxException wrapping NumberFormatException.
     */
    public class DoubleTypeAdapter extends TypeAdapter<Double> {
        @Override public void write(JsonWriter jsonWriter, Double number) throws IOException {
            if (number == null) {
                jsonWriter.nullValue();
                return;
            }

            jsonWriter.value(number);
        }

        @Override public Double read(JsonReader jsonReader) throws IOException {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return null;
            }

            try {
                String number = jsonReader.nextString();
                if("".equals(number)) {
                    return 0d;
                }
                return Double.parseDouble(number);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
    }

    /**
     * Used both as the Retrofit converter and to parse error bodies by hand. The number adapters
     * are registered for the boxed types only, so primitive int and double fields use Gson's
     * default handling.
     */
    private final Gson postsGson = new GsonBuilder()
            .registerTypeHierarchyAdapter(Date.class, new DateDeserializer())
            .registerTypeHierarchyAdapter(Image.ImageStructure.class, new ImageDeserializer())
            .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
            .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
            .create();

    /**
     * Null until the first initializeRetrofit call; it holds whichever base URL was set last.
     */
    private Retrofit retrofit;

    /**
     * Built fresh for each request, so changes to subscription, authorization and read counts take
     * effect at once.
     */
    private Headers getHeaders() {
        Headers.Builder headersBuilder = new Headers.Builder();

        headersBuilder.add(USER_AGENT, "Zalverel").add("x-ml-platform", "Android");

        if (AuthorizeFunctions.isSubscribed()) {
            headersBuilder
                    .add("x-ml-subscription-id", AuthorizeFunctions.getPurchaseId())
                    .add("x-ml-receipt-id", AuthorizeFunctions.getPurchaseId());
        }

        // Always sent, as "true" or "false", whether or not the purchase headers were added.
        headersBuilder
                .add("x-ml-is-user-subscribed", String.valueOf(AuthorizeFunctions.isSubscribed()));

        // The validation header needs both a logged-in state and the verification switch.
        if (AuthorizeFunctions.isAuthorized() && AuthorizeFunctions.isVerificationHeaderEnabled()) {
            headersBuilder
                    .add("x-ml-validation", AuthorizeFunctions.getAuthorizationHeader());
        }
        // Three rolling windows of locally counted post opens: one, seven and thirty days.
        PostOpenCountTable.PostCount postCount = DatabaseFunctions.getPostOpenCount();

        headersBuilder
                .add("x-ml-posts-read-last-1-day", String.valueOf(postCount.getDay()))
                .add("x-ml-posts-read-last-7-days", String.valueOf(postCount.getWeek()))
                .add("x-ml-posts-read-last-30-days", String.valueOf(postCount.getMonth()));

        return headersBuilder.build();
    }

    /**
     * Static: it opens its own URLConnection and does not use httpClient or the custom headers.
     * Any exception is logged and null is returned.
     */
    public static String getContentType(String strURL) {
        try {
            // Tests for "http" anywhere in the string. A URL without it, such as "host/path", gets
            // the root URL's protocol and "://" put in front.
            if (!strURL.contains("http")) {
                URL basePath = new URL(SettingsUtils.getRootUrl());
                strURL = basePath.getProtocol() + "://" + strURL;
            }
            URL urlObject = new URL(strURL);
            URLConnection urlConnection = urlObject.openConnection();

            String contentType = urlConnection.getContentType();
            if (urlConnection instanceof HttpURLConnection) {
                ((HttpURLConnection) urlConnection).disconnect();
            }
            return contentType;
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Query parameters in url become a second map beside extraFilters; a null extraFilters is
     * replaced by an empty map.
     */
    private String getRawDataFromWordPress(String url, Map<String, String> extraFilters) throws IOException {
        if (null == extraFilters) {
            extraFilters = new HashMap<>();
        }

        // Must run before retrofit is used below, because it rebuilds retrofit with the part of
        // url before "?" as the base URL.
        Map<String, String> queryParamsMap = getQueryParamsMap(url);

        return getResponseString(retrofit
                .create(WordpressPostReqAdapter.class)
                .getRawResponse(extraFilters, queryParamsMap));
    }

    private static String getResponseString(Call<ResponseBody> call) throws IOException {
        retrofit2.Response<ResponseBody> response = call.execute();

        ResponseBody responseBody = response.body();

        // A response without a body gives "" rather than null.
        return (responseBody != null) ? responseBody.string() : "";
    }

    /**
     * "a=1&b=2" gives {a=1, b=2}. Values are not URL-decoded, a repeated key keeps its last value,
     * and a parameter without "=" (or with nothing after it) gets an empty value.
     */
    private static Map<String, String> getQueryMap(String query) {
        String[] params = query.split("&");

        Map<String, String> map = new HashMap<>();

        for (String param : params) {
            // "a=b=c" splits to [a, b, c] and stores a=b. A lone "=" splits to an empty array, so
            // keyValue[0] throws ArrayIndexOutOfBoundsException, which getQueryParamsMap catches.
            String[] keyValue = param.split("=");

            map.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        return map;
    }


    /**
     * For "host/path?a=1" this returns {a=1} and sets the base URL to "host/path/". Parameters are
     * taken after the last "?", while the base is cut at the first one.
     */
    private Map<String, String> getQueryParamsMap(String url) {
        Map<String, String> queryParams = new HashMap<>();
        if (url.contains("?")) {
            String params = url.substring(url.lastIndexOf("?") + 1);
            try {
                queryParams = getQueryMap(params);
            } catch (ArrayIndexOutOfBoundsException ex) {
                // Returns the empty map before initializeRetrofit is reached, so retrofit keeps
                // its earlier base URL.
                return queryParams;
            }
            url = url.substring(0, url.indexOf("?"));
        }

        initializeRetrofit(url + "/");

        return queryParams;
    }


    public Post getPostBy(int id, String categories) {
        // Not a permalink and no offset, so the query parameters of the built URL are sent to the
        // plugins endpoint.
        PermalinkResponse response = getPostFromUrlRetrofit(SettingsUtils.getPostUrlWithCategories(id, categories), false, 0);
        return response.posts.get(0);
    }


    /**
     * Fetches posts for a permalink or a query URL, fills a PermalinkResponse and stores each post
     * locally. It returns null when the request fails or the JSON lacks a posts array.
     */
    public PermalinkResponse getPostFromUrlRetrofit(String url, boolean isPermalink, int offset) {
        PermalinkResponse listPostsResult = new PermalinkResponse();
        List<Post> posts = new ArrayList<>();

        PermalinkResult response = getPostsForPermalinkRetrofit(url, isPermalink, offset);

        if (!response.isSuccess()) {
            Crashlytics.logException(new Exception("Post from url could not be retrieved + " + url));
            return null;
        }

        String resultTextData = response.getBody();
        JSONObject result;

        try {
            result = new JSONObject(resultTextData);
            JSONArray jsonPosts = result.getJSONArray(JSON_FIELDS.POSTS);

            for (int i = 0; i < jsonPosts.length(); i++) {
                JSONObject jsonPost = jsonPosts.getJSONObject(i);

                Post p = new Post(jsonPost);
                posts.add(p);
                // These fields are recomputed on every pass, so the last pass decides. With one
                // post they hold its id, type and title. With more posts they hold the first
                // post's first category id and name, and type "category".
                Post firstPost = posts.get(0);

                listPostsResult.ID = posts.size() > 1 ? firstPost.list_categories.get(0).category_id : p.id;
                listPostsResult.type = posts.size() > 1 ? "category" : p.type;
                listPostsResult.title = posts.size() > 1 ? firstPost.list_categories.get(0).name : p.title;
            }

            listPostsResult.result = result;
            listPostsResult.posts = posts;

            // The table is opened only when there is something to insert; each post goes through
            // insertPostWithCheck, and the static PostsTable.close() follows.
            if (listPostsResult.posts.size() > 0) {
                PostsTable postsTable = new PostsTable(BaseApplication.getContext());
                postsTable.open();

                for (int i = 0; i < listPostsResult.posts.size(); i++) {
                    postsTable.insertPostWithCheck(listPostsResult.posts.get(i),null);
                }

                PostsTable.close();
            }

        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return null;
        }

        return listPostsResult;
    }

    /**
     * A null offset leaves the offset parameter out; the server's default applies.
     */
    public List<Post> getAllPosts(Integer offset) throws IOException {
        Map<String, String> params = getDefaultParams();

        if (offset != null) {
            params.put(HTTP_PARAMS.OFFSET, offset.toString());
        }
        return getPostsResult(params).getPosts();
    }

    private static Map<String,String> getDefaultParams(){
        // A new LinkedHashMap on each call, so callers can add keys freely and the query
        // parameters keep this insertion order.
        Map<String, String> defaultParams = new LinkedHashMap<>();
        defaultParams.put(HTTP_PARAMS.PLATFORM, "android");
        defaultParams.put("allow_lazy", "true");
        defaultParams.put("zalverel", "true");
        defaultParams.put("image_format", "2");
        defaultParams.put("app_version", "2.0");
        return defaultParams;
    }

    public List<Post> getPostsBySearch(String search, Integer offset) throws IOException {
        Map<String, String> params = getDefaultParams();

        if (offset != null) {
            params.put(HTTP_PARAMS.OFFSET, offset.toString());
        }

        params.put(HTTP_PARAMS.SEARCH, search);

        return getPostsResult(params).getPosts();
    }


    /**
     * Rebuilds retrofit on the plugins URL and fetches a post list. A parsed body, or an error
     * body that Gson can parse, counts as success. Other failures become an IOException without a
     * cause, except the number-format case below.
     */
    private GetPostsResult getPostsResult(Map<String, String> params) throws IOException {
        String baseUrl = SettingsUtils.getPluginsUrl();

        try {
            initializeRetrofit(baseUrl + "/");

            retrofit2.Response<PostsResponseObject> response = retrofit
                    .create(WordpressGETRequestsAdapter.class)
                    .postsList(params)
                    .execute();

            if (null != response) {
                PostsResponseObject postsResponseObject = response.body();

                if (postsResponseObject != null) {
                    return new GetPostsResult(true, postsResponseObject.postList);
                } else {
                    ResponseBody responseBody = response.errorBody();
                    if (null != responseBody) {
                        String errorResponseBody = responseBody.string();
                        // A non-2xx reply whose error body holds a post list is still returned as
                        // success.
                        return new GetPostsResult(true,
                                postsGson.fromJson(errorResponseBody, PostsResponseObject.class).postList);
                    }
                }
            }
        } catch (Exception e) {
            // Exact class checks: only a JsonSyntaxException from the number adapters matches, and
            // it gives success with a null post list.
            if (e.getClass() == JsonSyntaxException.class
                    && e.getCause() != null
                    && e.getCause().getClass() == NumberFormatException.class) {

                return new GetPostsResult(true, null);
            }
            Crashlytics.logException(e);
            e.printStackTrace();
            throw new IOException();
        }

        // Reached when the body is null and there is no error body.
        return new GetPostsResult(false, null);
    }



    /**
     * Key names read from the plugin's JSON replies.
     */
    public static class JSON_FIELDS {
        public static String CHILDREN = "children";
        static String POSTS = "posts";
    }


    /**
     * Query parameter names sent to the plugin.
     */
    public static class HTTP_PARAMS {
        static String PLATFORM = "platform";
        static String POST_ID = "post_id";
        static String OFFSET = "offset";
        static String CATEGORY = "category";
        static String SEARCH = "search";
    }

    /**
     * Requests always go to the plugins URL, never to url's own host. For a query URL its
     * parameters are copied last and replace any earlier key, so "platform=x" in url overrides
     * "android". Offset is sent only when above 0.
     */
    private PermalinkResult getPostsForPermalinkRetrofit(String url, boolean isPermalink, int offset) {
        Map<String, String> params = new HashMap<>();
        params.put(HTTP_PARAMS.PLATFORM, "android");

        Uri uri = null;
        if (isPermalink) {
            params.put("permalink", url);
        }
        params.put("allow_lazy", "false");

        if (offset > 0) {
            params.put("offset", String.valueOf(offset));
        }

        if (!isPermalink) {
            uri = Uri.parse(url);
            Set<String> queryList = uri.getQueryParameterNames();
            for (String queryElem : queryList) {
                params.put(queryElem, uri.getQueryParameter(queryElem));
            }
        }


        try {
            initializeRetrofit(SettingsUtils.getPluginsUrl() + "/");

            retrofit2.Response<ResponseBody> response = retrofit.create(WordpressGETRequestsAdapter.class)
                    .postsListRaw(params)
                    .execute();

            if (response.isSuccessful() ) {
                // The body can be read only once. Its text is handed on as the body of the
                // result.
                return new PermalinkResult(true, response.body().string());
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return new PermalinkResult(false, null);
    }



    /**
     * Result of getPostFromUrlRetrofit. ID, type and title describe either the single post or the
     * first post's category; result holds the whole parsed reply.
     */
    public static class PermalinkResponse {
        public int ID;

        public List<Post> posts;
        /**
         * post or Category
         */
        public String type;
        public String title;
        public JSONObject result;
    }
    /**
     * Asks for post_id and returns the matching post from the list. Success with a null post means
     * the request worked but no post had that id; false means the request failed or threw.
     */
    public GetPostResult getPostResult(int post_id) {
        Map<String, String> params = getDefaultParams();
        params.put(HTTP_PARAMS.POST_ID, Integer.toString(post_id));
        GetPostsResult postsResult = null;
        try {
            postsResult = getPostsResult(params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (postsResult != null && postsResult.isSuccess()) {
            List<Post> posts = postsResult.getPosts();
            if (posts != null) {
                for (Post p : posts) {
                    if(p.id == post_id) {
                        return new GetPostResult(true, p);
                    }
                }
            }
            return new GetPostResult(true, null);
        } else {
            return new GetPostResult(false, null);
        }
    }

    public String getPostContent(Post post) {
        // Goes through getRawDataFromWordPress, so the full-article URL up to "?" becomes the base
        // URL and the three query values are sent as parameters.
        String url = SettingsUtils.getFullArticleUrl() + "?post_id=" + post.id + "&fullcontent=true&zalverel=true";
        return getUrlContent(url);
    }

    /**
     * Null on IOException, so callers cannot tell a failed request from a missing value.
     */
    public String getUrlContent(String url) {
        try {
            return getRawDataFromWordPress(url, null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the "version" string from pluginUrl + "/version". It returns null when the request
     * fails or the key is absent.
     */
    public String getPluginVersion(String pluginUrl) {
        String res = getUrlContent(pluginUrl + "/version");

        if (res != null) {
            try {

                JSONObject json = new JSONObject(res);
                return json.getString("version");

            } catch (JSONException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Retrofit requires a base URL ending in "/", so every caller appends one. If the URL is
     * rejected with IllegalArgumentException, the previous retrofit instance stays in place.
     */
    private void initializeRetrofit(String url) {
        try {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(postsGson))
                    .build();

        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }
}
