package com.zalverel.listener;

/** Load events of a web client: the page became visible, an internal link is being resolved. */
public interface ArticleLoadHandlingListener {
    void onArticleLoaded();

    void onUrlHandlingStarted();

    /** Called from the worker thread that resolved the link. */
    void onUrlHandlingFinished();
}
