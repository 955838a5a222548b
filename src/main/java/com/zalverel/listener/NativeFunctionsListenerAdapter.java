package com.zalverel.listener;

/** A NativeFunctionsListener that ignores single-value actions unless overridden. */
public interface NativeFunctionsListenerAdapter extends NativeFunctionsListener {
    @Override
    default void onHandleAction(String action, String value) {
    }
}
