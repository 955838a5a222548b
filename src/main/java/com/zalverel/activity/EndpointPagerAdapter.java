/*
 * Pager adapter that turns each Navigation entry into a page fragment: getItem works out a URL and
 * a navigation type for the entry and hands them, with a defer flag, to EndpointFragmentFactory.
 * getCount and getPageTitle read the same list, so positions, fragments and tab labels line up
 * index for index.
 */
package com.zalverel.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalverel.config.PostSettings;
import com.zalverel.config.model.Navigation;
import com.zalverel.config.type.ListType;
import com.zalverel.config.type.NavigationType;
import com.zalverel.fragment.EndpointFragmentFactory;
import com.zalverel.utils.SettingsUtils;

import java.util.ArrayList;

public class EndpointPagerAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference; the adapter makes no copy of it.
     */
    private final ArrayList<Navigation> tabList;

    public EndpointPagerAdapter(FragmentManager fm, ArrayList<Navigation> tabList) {
        super(fm);
        this.tabList = tabList;
    }

    @Override
    public Fragment getItem(int position) {
        // Tab 0 is built with deferLoading false and every later tab with true.
        if ( tabList != null ) {
            Navigation endpoint = tabList.get(position);
            // Kept in a local because the HOMESCREEN branch can swap it for CATEGORY before the
            // fragment is built.
            NavigationType type = endpoint.type;
            boolean deferLoading = false;
            String url = "";
            if ( position != 0 ) {
                deferLoading = true;
            }

            switch ( endpoint.type ) {
                // The fallback order is endpoint URL, then link, then the posts feed; for example,
                // with both empty and a WEB list type, the web posts URL with a timestamp is used
                // and the tab is built as a category.
                case HOMESCREEN:
                    url = endpoint.getEndpointUrl();
                    if ( url.isEmpty() ) {
                        url = endpoint.getLink();
                    }

                    if ( url.isEmpty() ) {
                        if ( PostSettings.instance().type == ListType.WEB ) {
                            url = SettingsUtils.addTimestampToUrlIfNotEmpty(SettingsUtils.getWebPostsUrl());
                        } else {
                            url = SettingsUtils.addTimestampToUrlIfNotEmpty(SettingsUtils.getPostsUrl());
                        }
                        type = NavigationType.CATEGORY;
                    }
                    break;
                case PAGE:
                    if ( !endpoint.getEndpointUrl().isEmpty() ) {
                        url = endpoint.getEndpointUrl();
                    } else {
                        // The entry id is appended straight to the page base URL; for id 42 the
                        // result is the page URL followed by "42".
                        url = SettingsUtils.getPageUrl() + endpoint.id;
                    }
                    break;
                case CATEGORY:
                    // No fallback here: an empty endpoint URL reaches the factory as an empty
                    // string.
                    url = endpoint.getEndpointUrl();
                    break;
                case POST:
                    if ( !endpoint.getEndpointUrl().isEmpty() ) {
                        url = endpoint.getEndpointUrl();
                    } else {
                        // For id 7 this gives the full-article URL followed by
                        // "?post_id=7&fullcontent=true".
                        url = SettingsUtils.getFullArticleUrl() + "?post_id=" + endpoint.id +"&fullcontent=true";
                    }
                    break;
                default:
                    // Any other type prefers the endpoint URL and falls back to the link.
                    if ( !endpoint.getEndpointUrl().isEmpty() ) {
                        url = endpoint.getEndpointUrl();
                    } else {
                        url = endpoint.getLink();
                    }
                    break;
            }

            return EndpointFragmentFactory.getFragment(type, url, deferLoading);
        }

        // Reached only when no list was given.
        return null;
    }

    @Override
    public int getCount() {
        return tabList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabList.get(position).label;
    }
}
