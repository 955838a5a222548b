/*
 * Holds the app configuration as a lazily built singleton. The JSON string saved under the
 * "config" preference key is parsed once by a Gson instance whose adapters coerce loose numbers
 * and strings into ints, booleans and the enum types. That one flat document fills the top-level
 * fields and also each settings group, and validateFields then hands every reference field to
 * checkAndConfigure with a fallback. Callers go through instance() or isLoaded(). Until a
 * non-empty string is stored, both report nothing loaded, and each call rereads the preference.
 */
package com.zalverel.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ml.MassisPost.R;
import com.zalverel.application.AppPreferences;
import com.zalverel.application.AppResources;
import com.zalverel.config.deserializer.AdPlatformDeserializer;
import com.zalverel.config.deserializer.AdPositionDeserializer;
import com.zalverel.config.deserializer.BooleanDeserializer;
import com.zalverel.config.deserializer.CommentsSystemDeserializer;
import com.zalverel.config.deserializer.IntegerDeserializer;
import com.zalverel.config.deserializer.ListFormatDeserializer;
import com.zalverel.config.deserializer.ListTypeDeserializer;
import com.zalverel.config.deserializer.LoginTypeDeserializer;
import com.zalverel.config.deserializer.NavigationTypeDeserializer;
import com.zalverel.config.deserializer.OpeningMethodDeserializer;
import com.zalverel.config.deserializer.TabTypeDeserializer;
import com.zalverel.config.model.Navigation;
import com.zalverel.config.type.AdPlatform;
import com.zalverel.config.type.AdPosition;
import com.zalverel.config.type.CommentsSystem;
import com.zalverel.config.type.ListFormat;
import com.zalverel.config.type.ListType;
import com.zalverel.config.type.LoginType;
import com.zalverel.config.type.NavigationType;
import com.zalverel.config.type.OpeningMethod;
import com.zalverel.config.type.TabType;

import java.util.ArrayList;

public class Config extends ConfigBase {

    @Expose
    public static Config instance;

    /**
     * Returns the cached config or builds it on first use. With an empty stored string nothing is
     * parsed and null comes back, so the next call tries again. Malformed JSON, or a value one of
     * the deserializers rejects, makes Gson throw out of this method before instance is set.
     */
    public static Config instance() {
        if (instance == null) {
            String data = AppPreferences.getValue("config", "");

            if (!data.isEmpty()) {
                // Both boolean and Boolean get the lenient adapter, so 1 or "1" reads as true for
                // primitive flags and for darkModeEnabled alike. Only primitive int has a custom
                // adapter, so boxed Integer fields use Gson's default handling.
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(int.class, new IntegerDeserializer())
                        .registerTypeAdapter(boolean.class, new BooleanDeserializer())
                        .registerTypeAdapter(Boolean.class, new BooleanDeserializer())
                        .registerTypeAdapter(TabType.class, new TabTypeDeserializer())
                        .registerTypeAdapter(CommentsSystem.class, new CommentsSystemDeserializer())
                        .registerTypeAdapter(NavigationType.class, new NavigationTypeDeserializer())
                        .registerTypeAdapter(OpeningMethod.class, new OpeningMethodDeserializer())
                        .registerTypeAdapter(AdPlatform.class, new AdPlatformDeserializer())
                        .registerTypeAdapter(AdPosition.class, new AdPositionDeserializer())
                        .registerTypeAdapter(LoginType.class, new LoginTypeDeserializer())
                        .registerTypeAdapter(ListFormat.class, new ListFormatDeserializer())
                        .registerTypeAdapter(ListType.class, new ListTypeDeserializer())
                        .create();

                // The settings groups live in the same flat JSON object, so each is parsed from the whole document
                Config config = gson.fromJson(data, Config.class);
                // Each group is parsed with the same adapters, and its result replaces whatever
                // the Config parse put in that field. loginSettings and lightThemeSettings are not
                // reparsed here, so they come only from the Config parse itself or from
                // validateFields.
                config.subscriptionSettings = gson.fromJson(data, SubscriptionSettings.class);
                config.interfaceSettings = gson.fromJson(data, InterfaceSettings.class);
                config.darkThemeSettings = gson.fromJson(data, DarkThemeSettings.class);
                config.commentsSettings = gson.fromJson(data, CommentsSettings.class);
                config.postSettings = gson.fromJson(data, PostSettings.class);
                config.appSettings = gson.fromJson(data, AppSettings.class);
                config.adSettings = gson.fromJson(data, AdSettings.class);
                instance = config;
                config.validateFields();
            }
        }

        return instance;
    }

    /**
     * Calls instance(), so asking can itself trigger loading and parsing. It is true once a
     * non-empty stored document has been parsed.
     */
    public static boolean isLoaded() {
        return instance() != null;
    }

    @SerializedName("cache_busting_enabled")
    public boolean cacheBustingEnabled;
    /**
     * Read through IntegerDeserializer, like every other primitive int field here.
     */
    @SerializedName("cache_busting_interval")
    public int cacheBustingInterval;
    @SerializedName("days_interval_rating_prompt")
    public int ratingPromptDaysInterval;
    @SerializedName("enable_hierarchical_pages")
    public boolean hierarchicalPagesEnabled;
    @SerializedName("dateformat")
    public String dateFormat;
    @SerializedName("datetype")
    public String dateType;
    @SerializedName("show_rating_prompt")
    public boolean ratingPromptShow;
    @SerializedName("rtl_text_enable")
    public boolean rtlEnabled;
    @SerializedName("timezone")
    public String timezone;
    @SerializedName("lock_orientation")
    public boolean lockOrientation;
    @SerializedName("horizontal_navigation_enabled")
    public boolean horizontalNavigationEnabled;
    @SerializedName("horizontal_navigation")
    public ArrayList<Navigation> horizontalNavigation;
    @SerializedName("google-tracking-id")
    public String googleTrackingId;
    @SerializedName("welcome_screen_url")
    public String welcomeScreenUrl;
    @SerializedName("tabbed_navigation_enabled")
    public boolean tabbedNavigationEnabled;
    /**
     * The JSON key is tabbed_navigation though the field type is BottomNavigation. validateFields
     * passes a new BottomNavigation as its fallback.
     */
    @SerializedName("tabbed_navigation")
    public BottomNavigation bottomNavigation;
    @SerializedName("hamburger_navigation_enabled")
    public boolean hamburgerNavigationEnabled;
    @SerializedName("hamburger_navigation")
    public ArrayList<Navigation> hamburgerNavigation;
    /**
     * Boxed, so it stays null after parsing when the key is missing. validateFields passes false
     * as its fallback.
     */
    @SerializedName("dark_mode_enabled")
    public Boolean darkModeEnabled;

    public AppSettings appSettings;
    public SubscriptionSettings subscriptionSettings;
    public InterfaceSettings interfaceSettings;
    public DarkThemeSettings darkThemeSettings;
    public CommentsSettings commentsSettings;
    public PostSettings postSettings;
    @SerializedName("login_settings")
    public LoginSettings loginSettings;
    public AdSettings adSettings;
    public LightThemeSettings lightThemeSettings;

    /**
     * Runs after all groups are assigned, so it sees the final group objects. The four Strings go
     * through checkAndConfigure without an explicit fallback. The welcome URL falls back to the
     * welcome_screen_url string resource, and the rest fall back to fresh default objects, empty
     * lists or false.
     */
    @Override
    public void validateFields() {
        googleTrackingId = checkAndConfigure(googleTrackingId);
        timezone = checkAndConfigure(timezone);
        dateType = checkAndConfigure(dateType);
        dateFormat = checkAndConfigure(dateFormat);

        welcomeScreenUrl = checkAndConfigure(welcomeScreenUrl, AppResources.getString(R.string.welcome_screen_url));
        bottomNavigation = (BottomNavigation) checkAndConfigure(bottomNavigation, new BottomNavigation());
        hamburgerNavigation = checkAndConfigure(hamburgerNavigation, new ArrayList<Navigation>());
        horizontalNavigation = checkAndConfigure(horizontalNavigation, new ArrayList<Navigation>());

        adSettings = (AdSettings) checkAndConfigure(adSettings, new AdSettings());
        appSettings = (AppSettings) checkAndConfigure(appSettings, new AppSettings());
        postSettings = (PostSettings) checkAndConfigure(postSettings, new PostSettings());
        loginSettings = (LoginSettings) checkAndConfigure(loginSettings, new LoginSettings());
        commentsSettings = (CommentsSettings) checkAndConfigure(commentsSettings, new CommentsSettings());
        subscriptionSettings = (SubscriptionSettings) checkAndConfigure(subscriptionSettings, new SubscriptionSettings());
        darkModeEnabled = checkAndConfigure(darkModeEnabled, false);
        lightThemeSettings = checkAndConfigure(lightThemeSettings, new LightThemeSettings());
        darkThemeSettings = checkAndConfigure(darkThemeSettings, new DarkThemeSettings());
    }

}
