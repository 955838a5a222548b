package com.zalverel.tools;

import android.content.Context;
import android.content.ContextWrapper;

import com.android.billingclient.api.Purchase;
import com.zalverel.application.AppPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Thin wrapper whose getters and setters read and write the keys below through AppPreferences.
 */
public class MySharedPreferences extends ContextWrapper {

    /**
     * Preferences fields.
     */
    private final String preferences_push_enabled = "is_push_enabled";
    private final String preferences_subscription_order_ids = "subscription_order_ids";
    private final String preferences_all_enabled = "is_all_enabled";
    private final String submitted_welcome_screen = "welcome_screen_is_submitted";


    /**
     * Class constructor.
     *
     * @param base
     */
    public MySharedPreferences(Context base) {
        super(base);
    }

    /**
     * Returns the push preference setting.
     *
     * @return
     */
    public Boolean getPreferencesPush() {
        // Push defaults to enabled when nothing is stored.
        return AppPreferences.getValue(preferences_push_enabled, true);
    }

    /**
     * Returns the welcome screen preference setting
     * @return boolean value, is continue button pressed
     */
    public boolean getPreferenceWelcomeScreenConfirmPressed(){
        // False until setPreferenceWelcomeScreenPressed has run; nothing here resets it.
        return AppPreferences.getValue(submitted_welcome_screen, false);
    }

    /**
     * Sets the welcome screen preference
     */
    public void setPreferenceWelcomeScreenPressed(){
        AppPreferences.putValue(submitted_welcome_screen, true);
    }

    /**
     * Sets the push preference settings.
     *
     * @param arg_push
     */
    public void setPreferencesPush(Boolean arg_push) {
        // A null argument throws when it is unboxed.
        AppPreferences.putValue(preferences_push_enabled, arg_push.booleanValue());
    }

    /**
     * Sets subscription preference settings.
     *
     */
    public void setPreferencesSubscriptionOrderIdsFromPurchases(List<? extends Purchase> purchases) {
        // New values are added to the already stored set, so earlier entries are kept. Only the
        // first SKU of each purchase is saved, and a purchase with no SKUs throws.
        Set<String> sett = new HashSet<>(getPreferencesSubscriptionOrderIds());
        for (Purchase p : purchases) {
            List<String> s = p.getSkus();
            sett.add(s.get(0));
        }
        AppPreferences.putValue(preferences_subscription_order_ids, sett);
    }

    /**
     * Returns subscription order ids, an empty set if none are stored.
     *
     * @return
     */
    public Set<String> getPreferencesSubscriptionOrderIds() {
        return AppPreferences.getValue(preferences_subscription_order_ids, new HashSet<>());
    }

    /**
     * Returns the user preference.
     *
     * @return
     */
    public Boolean getPreferencesAll() {
        // Defaults to true when the key is absent.
        return AppPreferences.getValue(preferences_all_enabled, true);
    }

    /**
     * Sets the user preference.
     *
     * @param arg_all
     */
    public void setPreferencesAll(Boolean arg_all) {
        AppPreferences.putValue(preferences_all_enabled, arg_all.booleanValue());
    }

}
