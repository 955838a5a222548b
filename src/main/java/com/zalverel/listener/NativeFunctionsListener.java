package com.zalverel.listener;

/** Requests a web page makes through the "nativeFunctions" JavaScript bridge. */
public interface NativeFunctionsListener {
    void onHandleAction(String action, String value);

    void onHandleAction(String action, String[] cookies, String token);

    void onHandleButton(String action);

    void onHandleSubscriptionButton(String purchaseId, boolean registration);
}
