package com.zalverel.config;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.model.Navigation;
import com.zalverel.config.type.TabType;

import java.util.ArrayList;

/**
 * The bottom tabs, read from the config JSON's "tabbed_navigation" object.
 */
public class BottomNavigation extends ConfigBase {

    public static BottomNavigation instance() {
        return Config.instance().bottomNavigation;
    }

    @SerializedName("tabs")
    public ArrayList<Tab> tabs;

    @Override
    public void validateFields() {
        tabs = checkAndConfigure(tabs, new ArrayList<Tab>());
        for (Tab tab : tabs) {
            tab.items = checkAndConfigure(tab.items, new ArrayList<Navigation>());
            tab.endpointUrl = checkAndConfigure(tab.endpointUrl);
            tab.label = checkAndConfigure(tab.label);
            tab.iconUrl = checkAndConfigure(tab.iconUrl);
        }
    }

    /**
     * One tab: what it shows (type), its menu label and icon, and the endpoint or the sub-items it
     * opens.
     */
    public static class Tab {
        @SerializedName("enabled")
        public boolean enabled = true;
        @SerializedName("type")
        public TabType type;
        @SerializedName("label")
        public String label;
        @SerializedName("icon_url")
        public String iconUrl;
        @SerializedName("endpoint_url")
        public String endpointUrl;
        @SerializedName("items")
        public ArrayList<Navigation> items;
    }
}
