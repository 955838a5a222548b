package com.zalverel.fragment;

import androidx.fragment.app.Fragment;

import com.zalverel.config.PostSettings;
import com.zalverel.config.type.ListType;
import com.zalverel.config.type.NavigationType;
import com.zalverel.listener.NativeFunctionsListener;
import com.zalverel.ui.endpoint.NativeEndpointFragment;
import com.zalverel.ui.endpoint.WebEndpointFragment;

/**
 * Chooses the native or web fragment for a navigation entry.
 */
public class EndpointFragmentFactory {
    /**
     * The overloads default deferLoading to false and listener to null.
     */
    public static Fragment getFragment(NavigationType type, String url) {
        return getFragment(type, url, false, null);
    }

    public static Fragment getFragment(NavigationType type, String url, boolean deferLoading) {
        return getFragment(type, url, deferLoading, null);
    }

    public static Fragment getFragment(NavigationType type, String url, NativeFunctionsListener listener) {
        return getFragment(type, url, false, listener);
    }

    private static Fragment getFragment(NavigationType type, String url, boolean deferLoading, NativeFunctionsListener listener) {
        // Comments, links, pages and single posts always get the web fragment, even in native list
        // mode. Only the web fragment receives the listener; the native branch drops it.
        if (PostSettings.instance().type == ListType.NATIVE
                && type != NavigationType.COMMENTS
                && type != NavigationType.LINK
                && type != NavigationType.PAGE && type != NavigationType.POST) {
            return new NativeEndpointFragment.Builder()
                    .setEndpoint(url)
                    .setType(type)
                    .setDeferLoading(deferLoading)
                    .build();
        } else {
            return new WebEndpointFragment.Builder()
                    .setUrl(url)
                    .setType(type)
                    .setDeferLoading(deferLoading)
                    .setNativeFunctionsListener(listener)
                    .build();
        }
    }
}
