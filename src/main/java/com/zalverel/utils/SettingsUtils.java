/*
 * Builds every server endpoint URL from one base, and answers a few colour and demo-mode questions
 * from resources, preferences and settings singletons. A non-empty appetizer_url preference always
 * wins. Otherwise the root_url resource is used, and in demo mode a stored root_url preference
 * replaces it. getPluginsUrl appends the fixed API path to that base, and each endpoint getter
 * builds on getPluginsUrl, so changing the base moves all of them. Several getters end with an
 * open query parameter and expect the caller to append its value.
 */
package com.zalverel.utils;

import android.graphics.Color;
import android.text.TextUtils;

import com.ml.MassisPost.R;
import com.zalverel.application.AppPreferences;
import com.zalverel.application.AppResources;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.CommentsSettings;
import com.zalverel.config.Config;
import com.zalverel.config.InterfaceSettings;
import com.zalverel.config.PostSettings;
import com.zalverel.config.type.ListType;
import com.zalverel.tools.AuthorizeFunctions;

import java.net.URISyntaxException;

import org.apache.hc.core5.net.URIBuilder;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SettingsUtils {

    public static final String ROOT_URL = "root_url", PLUGIN_URL = "plugin_url";

    public static boolean isInDemoModeButHasNoUrl() {
        boolean demoModeAllowed = AppResources.getBoolean(R.bool.demo_mode_allow);
        if (!demoModeAllowed) {
            return false;
        }
        String appetizerUrl = AppPreferences.getValue("appetizer_url","");
        String storedRootUrl = AppPreferences.getValue(ROOT_URL, "");
        return (storedRootUrl.length() == 0 || storedRootUrl.equals("http://")) && appetizerUrl.length() == 0;
    }

    public static boolean isInternalBrowserDisabled() {
        return AppResources.getBoolean(R.bool.disable_internal_browser);
    }

    public static boolean willDetectInternalLink() {
        return BaseApplication.getContext().getResources().getBoolean(R.bool.detect_internal_link);
    }

    public static String getRootUrl() {
        if(AppPreferences.getValue("appetizer_url", "").length() > 0) {
            return AppPreferences.getValue("appetizer_url", "");
        }
        String rootUrl = AppResources.getString(R.string.root_url);
        boolean demoModeAllowed = AppResources.getBoolean(R.bool.demo_mode_allow);
        if (demoModeAllowed) {
            String storedRootUrl = AppPreferences.getValue(ROOT_URL, "");
            if (storedRootUrl.length() > 0) {
                rootUrl = storedRootUrl;
            }
        }
        return rootUrl;
    }

    public static String getPluginsUrl() {
        if(AppPreferences.getValue("appetizer_url", "").length() > 0) {
            return AppPreferences.getValue("appetizer_url", "") + getPluginUrl();
        }
        String storedPluginUrl;
        if(AppResources.getBoolean(R.bool.demo_mode_allow)) {
            // A stored plugin_url is returned as is, without the API path appended, so it must
            // already be the full plugin base.
            storedPluginUrl = AppPreferences.getValue(PLUGIN_URL, "");
            if(storedPluginUrl.length() > 0){
                return storedPluginUrl;
            }
        }
        String rootUrl = AppResources.getString(R.string.root_url);
        // The final fallback is reached only with an empty resource root. getRootUrl then yields a
        // demo-mode stored root_url, or else an empty base, which leaves just the API path.
        if(!TextUtils.isEmpty(rootUrl))
            return rootUrl + getPluginUrl();
        return getRootUrl() + getPluginUrl();
    }

    public static String getPluginUrl() {
        return "/ml-api/v2";
    }

    public static String getAuthUrl() {
        return getPluginsUrl() + "/auth" + "?action=login";
    }

    public static String getSectionsUrl() {
        return getPluginsUrl() + "/sections";
    }

    public static String getWebPostsUrl(){
        return getPluginsUrl() + "/list";
    }

    public static String getPostsUrl(){
        return  getPluginsUrl() + "/posts";
    }
    public static String getPostUrlWithCategories(int postId, String categories){
        String base = getPluginsUrl();
        // An empty categories string drops the parameter, so post 7 gives .../posts?post_id=7; a
        // null string throws NullPointerException.
        if(categories.isEmpty())
            return base + "/posts" + "?post_id=" + postId;
        return base + "/posts" + "?post_id=" + postId + "&" + "categories=" + categories;
    }

    public static String getCartUrl(){
        return getPluginsUrl() + "/ecommerce/cart/";
    }

    public static String getFavoritesUrl(){
        String url = getPluginsUrl();
        // Web-type post lists read from /list and others from /posts; the caller appends the ids.
        url += PostSettings.instance().type == ListType.WEB ? "/list":"/posts";
        url += "?post_ids=";
        return url;
    }

    public static String getFullArticleUrl() {
        return getPluginsUrl() + "/post";
    }

    public static String getCommentsUrl() {
        boolean showAuthors = AuthorizeFunctions.isCommentsHeaders();
        // The auth flag is read on each call, so the URL follows the current comment-header
        // setting; the caller appends the post id.
        return getPluginsUrl() + "/comments/" + "?auth="+showAuthors+"&post_id=";
    }

    public static String getSearchUrl(){

        String url = getPluginsUrl();
        url += PostSettings.instance().type == ListType.WEB ? "/list":"/posts";
        url += "?search=";
        return url;
    }

    public static String getPageUrl(){
        return getPluginsUrl() + "/page/"+"?page_ID=";
    }

    public static String getCategoryUrl(Integer category){
        String url = getPluginsUrl();
        // Sorts newest first by date for the given category id; a null Integer is written as
        // "null".
        if(PostSettings.instance().type == ListType.WEB )
            url += "/list" + "?taxonomy=category&term_id=" + category + "&order=DESC&orderby=date";
        else
            url += "/posts"+"?taxonomy=category&term_id="+category+"&order=DESC&orderby=date";
        return url;
    }

    public static String getConfigUrl(){
        return getPluginsUrl() + "/config"+"?app_version=2";
    }

    public static String getSubscriptionUrl(){
        return getPluginsUrl() + "/subscription";
    }

    public static String getRegistrationUrl(){


        return getPluginsUrl() + "/registration";
    }

    public static String getDisqusUrl(int id) {
        return getPluginsUrl() + "/comments/disqus/" + "?shortname=" +
                CommentsSettings.instance().disqusShortName + "&post_id=" + id;
    }

    //region COLOR

    public static boolean isActionBarTextDark() {
        return isColorDark(getBackgroundTextColor());
    }
    public static boolean isColorDark(int color) {
        // Weighted brightness uses red, green and blue weights of 299, 587 and 114 out of 1000,
        // and a result below 125 of 255 is dark. Pure red scores 76.245 and is dark; white scores
        // 255 and is not.
        return ((Color.red(color) * 299) + (Color.green(color) * 587) + (Color.blue(color) * 114)) / 1000.0f < 125.0f;
    }
    public static boolean isColorDark(String colorString){
        // An unparseable string falls back to white, so it is judged light.
        return isColorDark(Utils.safeParseColor(colorString, Color.WHITE));
    }
    public static int getBackgroundTextColor(){
        return Utils.safeParseColor( InterfaceSettings.instance().getBackgroundText(), Color.WHITE );
    }
    //endregion

    //region URL

    public static String addTimestampToUrlIfNotEmpty( String url ){
        // Flooring the time keeps the timestamp identical for every call within one window, so a
        // given URL changes at most once per window.
        if( Config.instance().cacheBustingEnabled && !url.isEmpty() ) {
            DateTime dateTime = new DateTime();
            int interval = Config.instance().cacheBustingInterval;
            // Floors the time to the start of its cacheBustingInterval-minute window and drops seconds
            // and millis. Interval 15 at 10:37:42 gives 10:30:00. A zero interval throws
            // ArithmeticException.
            dateTime = dateTime.withMinuteOfHour((dateTime.getMinuteOfHour() / interval) * interval).minuteOfDay().roundFloorCopy();
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd-HH:mm:ssz");
            try {
                // URIBuilder keeps any existing query and adds timestamp as one more parameter; a
                // URL it cannot parse comes back without it.
                url = new URIBuilder(url).addParameter("timestamp", formatter.print(dateTime)).build().toString();
            } catch (URISyntaxException e) {
            }
        }
        return url;
    }

    //endregion
}
