package com.zalverel.config.model;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.type.NavigationType;
import com.zalverel.config.type.OpeningMethod;

import java.util.Objects;

/**
 * One entry of a config menu (drawer, swipeable tabs, a tab's items, the settings' general items).
 * The type says what it opens: a post or page by id, an endpoint URL, or a link opened by its
 * opening method.
 */
public class Navigation {

    @SerializedName("id")
    public int id;
    @SerializedName("label")
    public String label = "";
    @SerializedName("type")
    public NavigationType type = NavigationType.LINK;
    @SerializedName("endpoint_url")
    private String endpointUrl = "";
    @SerializedName("link")
    private String link = "";
    @SerializedName("opening_method")
    public OpeningMethod openingMethod;

    public String getEndpointUrl() {
        return Objects.toString(endpointUrl, "");
    }

    public String getLink() {
        return Objects.toString(link, "");
    }
}
