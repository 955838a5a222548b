package com.zalverel.config.model;

import com.google.gson.annotations.SerializedName;

/**
 * A push topic the user can switch on or off in the push settings: its label and the push tag it
 * stands for.
 */
public class NotificationItem {

    @SerializedName("label")
    public String label = "";
    @SerializedName("tag")
    public String tag = "";
}
