package com.zalverel.config;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.type.CommentsSystem;

/**
 * Comments system of the articles, read from the top level of the config JSON.
 */
public class CommentsSettings extends ConfigBase {

    public static CommentsSettings instance() {
        return Config.instance().commentsSettings;
    }

    @SerializedName("system")
    public CommentsSystem system;
    @SerializedName("count_show")
    public boolean countShow;
    @SerializedName("disqus_short_name")
    public String disqusShortName;

    @Override
    public void validateFields() {
        system = checkAndConfigure(system, CommentsSystem.DISABLED);
        disqusShortName = checkAndConfigure(disqusShortName);
    }
}
