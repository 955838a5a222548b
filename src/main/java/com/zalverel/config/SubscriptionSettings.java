/*
 * Carries the purchase id and the three subscription texts; validateFields normalises all of them
 * after parsing. Read them through instance() after validation.
 */
package com.zalverel.config;

import com.google.gson.annotations.SerializedName;

/**
 * The in-app subscription product and its texts, read from the top level of the config JSON.
 */
public class SubscriptionSettings extends ConfigBase {

    public static SubscriptionSettings instance() {
        return Config.instance().subscriptionSettings;
    }

    @SerializedName("in_app_purchase_id")
    public String inAppPurchaseId;
    @SerializedName("button_title")
    public String buttonTitle;
    @SerializedName("manage_subscription_link_text")
    public String manageSubscriptionLinkText;
    @SerializedName("subscribe_link_text")
    public String subscribeLinkText;

    /**
     * All four fields use the one-argument checkAndConfigure, so none of them gets a default
     * defined in this class.
     */
    @Override
    public void validateFields() {
        inAppPurchaseId = checkAndConfigure(inAppPurchaseId);
        buttonTitle = checkAndConfigure(buttonTitle);
        manageSubscriptionLinkText = checkAndConfigure(manageSubscriptionLinkText);
        subscribeLinkText = checkAndConfigure(subscribeLinkText);
    }
}
