package com.zalverel.network;

import com.zalverel.models.PostsResponseObject;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * The posts endpoint, {plugins}/posts, on a Retrofit base URL of "{plugins}/".
 */
public interface WordpressGETRequestsAdapter {

    @GET("posts")
    Call<PostsResponseObject> postsList(@QueryMap Map<String, String> params);

    @GET("posts")
    Call<ResponseBody> postsListRaw(@QueryMap Map<String, String> params);
}
