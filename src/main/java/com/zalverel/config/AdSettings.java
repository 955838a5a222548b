package com.zalverel.config;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.type.AdPlatform;

/**
 * Ad network and its consent data, read from the top level of the config JSON.
 */
public class AdSettings extends ConfigBase {

    public static AdSettings instance() {
        return Config.instance().adSettings;
    }

    @SerializedName("platform")
    public AdPlatform platform;
    @SerializedName("admob_app_id")
    public String admobAppId;
    @SerializedName("privacy_policy_url")
    public String privacyPolicyUrl;

    @Override
    public void validateFields() {
        platform = checkAndConfigure(platform, AdPlatform.DISABLED);
        admobAppId = checkAndConfigure(admobAppId);
        privacyPolicyUrl = checkAndConfigure(privacyPolicyUrl);
    }
}
