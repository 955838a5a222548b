package com.zalverel.listener;

/** Actions offered on a long press on an image in a web view. */
public interface ImageClickListener {
    void saveImage(String url);

    void launchImages(String url);
}
