package com.zalverel.listener;

/** Told when the web view navigates to the shop's cart-clearing URL. */
public interface CartCleanListener {
    void shouldCleanCart();
}
