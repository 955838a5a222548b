package com.zalverel.network;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Fetches any page of the site as raw text. The Retrofit base URL is the page URL without its
 * query, plus "/"; the query comes back as a map of values still URL-encoded, sent as they are,
 * after the extra filters.
 */
public interface WordpressPostReqAdapter {

    @GET(".")
    Call<ResponseBody> getRawResponse(@QueryMap Map<String, String> extraFilters,
                                      @QueryMap(encoded = true) Map<String, String> queryParams);
}
