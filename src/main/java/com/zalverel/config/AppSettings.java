/*
 * Holds general settings filled by Gson from the config JSON and reached through
 * Config.instance(). validateFields turns a missing string into "" and a missing list into a new
 * empty list.
 */
package com.zalverel.config;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.model.Navigation;
import com.zalverel.config.model.NotificationItem;

import java.util.ArrayList;

/**
 * General app settings, read from the top level of the config JSON.
 */
public class AppSettings extends ConfigBase {

    /**
     * Returns the object held by Config, not a copy, so changes made through it are seen by every
     * caller.
     */
    public static AppSettings instance() {
        return Config.instance().appSettings;
    }

    @SerializedName("contact_email")
    public String contactEmail;
    @SerializedName("contact_email_show")
    public boolean contactEmailShow;
    @SerializedName("copyright_string")
    public String copyrightString;
    @SerializedName("display_cart_icon")
    public boolean displayCartIcon;
    @SerializedName("notifications_enabled")
    public boolean notificationsEnabled;
    @SerializedName("notification_items")
    public ArrayList<NotificationItem> notificationItems;
    @SerializedName("general_enabled")
    public boolean generalEnabled;
    @SerializedName("general_items")
    public ArrayList<Navigation> generalItems;

    /**
     * Booleans are left alone: a key missing from the JSON keeps Java's default false, so the
     * contact email, cart icon, notifications and general items all start hidden or off.
     */
    @Override
    public void validateFields() {
        contactEmail = checkAndConfigure(contactEmail);
        copyrightString = checkAndConfigure(copyrightString);
        // Each call that finds null creates its own new list, so instances never share a default
        // list.
        notificationItems = checkAndConfigure(notificationItems, new ArrayList<NotificationItem>());
        generalItems = checkAndConfigure(generalItems, new ArrayList<Navigation>());
    }
}
