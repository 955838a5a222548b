/*
 * Holds the image sizes Gson reads for a post under "big-thumb", "medium_large" and "medium", or a
 * single size built from a stored URL and dimensions. Callers go to the big thumbnail first.
 * getLargestThumb never returns null, and getPosterImageStructure resolves a root-relative path
 * against the configured root URL.
 */
package com.zalverel.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zalverel.utils.SettingsUtils;

public class Image {

    @SerializedName("big-thumb")
    private final ImageStructure bigThumb;

    @SerializedName("medium_large")
    private ImageStructure mediumLarge;

    @SerializedName("medium")
    private ImageStructure medium;

    /**
     * Only bigThumb is set here, so medium and mediumLarge stay null.
     */
    public Image(String image_url, int width, int height) {
        ImageStructure imageStructure = new ImageStructure();
        imageStructure.url = image_url;
        imageStructure.width = width;
        imageStructure.height = height;
        this.bigThumb = imageStructure;
    }

    public ImageStructure getBig_thumb() {
        return bigThumb;
    }

    public ImageStructure getMedium() {
        return medium;
    }

    public ImageStructure getMediumLarge() {
        return mediumLarge;
    }

    @Override
    public String toString() {
        return "big_thumb_url=" + bigThumb;
    }

    public String getLargestImageUrl() {
        return getLargestThumb().url;
    }

    public ImageStructure getLargestThumb(){
        // Falls back to a fresh structure whose url is "" and whose sizes are 0, so callers can
        // read url without a null check.
        return (bigThumb != null && bigThumb.url != null && bigThumb.url.length() > 0) ? bigThumb : new ImageStructure();
    }

    public ImageStructure getPosterImageStructure() {
        if (bigThumb != null && bigThumb.url != null && !bigThumb.url.isEmpty()) {
            if (bigThumb.url.startsWith("/")) {
                // Rewrites the stored url in place, so later calls and getLargestImageUrl see the
                // absolute form; for example "/img/a.jpg" becomes the root URL followed by
                // "/img/a.jpg".
                bigThumb.url = SettingsUtils.getRootUrl() + bigThumb.url;
            }
            return bigThumb;
        }
        return bigThumb;
    }

    public boolean matchesUrl(String url) {
        // The comparison is null-safe, and a null url matches when bigThumb is null.
        return TextUtils.equals(url, bigThumb != null ? bigThumb.url : null);
    }

    public static class ImageStructure {

        public String url = "";

        public int width;

        public int height;
    }
}
