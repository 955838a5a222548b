package com.zalverel.config;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.type.ListFormat;
import com.zalverel.config.type.ListType;

/**
 * How post lists and articles are shown, read from the top level of the config JSON. Without a
 * value, lists are native with extended rows showing dates, excerpts and featured images.
 */
public class PostSettings extends ConfigBase {

    public static PostSettings instance() {
        return Config.instance().postSettings;
    }

    @SerializedName("type")
    public ListType type;
    @SerializedName("format")
    public ListFormat format;
    @SerializedName("dates_show")
    public boolean datesShow = true;
    @SerializedName("follow_image_links")
    public boolean followImageLinks;
    @SerializedName("original_image_size")
    public boolean originalImageSize;
    @SerializedName("show_custom_field")
    public boolean showCustomField;
    @SerializedName("show_excerpt")
    public boolean showExcerpt = true;
    @SerializedName("show_featured_images")
    public boolean showFeaturedImages = true;

    @Override
    public void validateFields() {
        type = checkAndConfigure(type, ListType.NATIVE);
        format = checkAndConfigure(format, ListFormat.EXTENDED);
    }
}
