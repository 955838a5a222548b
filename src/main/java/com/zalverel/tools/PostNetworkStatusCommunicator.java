/*
 * Broadcasts post updates to listeners held in a static list. updatePost calls each registered
 * listener in registration order, on the caller's thread. The singleton instance holds no state,
 * and every method is static.
 */
package com.zalverel.tools;

import com.zalverel.models.Post;

import java.util.ArrayList;
import java.util.List;

public class PostNetworkStatusCommunicator {

    private static List<PostUpdateListener> listeners = new ArrayList<>();

    /**
     * A listener registered twice is called twice; removeListener removes one registration per
     * call.
     */
    public static void updatePost (Post post, int id) {
        for (PostUpdateListener listener : listeners) {
            listener.postUpdated(post, id);
        }
    }

    private PostNetworkStatusCommunicator() {
    }

    private static final PostNetworkStatusCommunicator ourInstance = new PostNetworkStatusCommunicator();

    public static PostNetworkStatusCommunicator getInstance() {
        return ourInstance;
    }

    public static void addListener(PostUpdateListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(PostUpdateListener listener) {
        listeners.remove(listener);
    }

}
