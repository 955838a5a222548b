/*
 * Shows a tabbed pager of navigation items, taken from the horizontal navigation config or from
 * one bottom-navigation tab, depending on WildcardOptions. onFragmentCreated binds the view that
 * is already inflated, builds an EndpointPagerAdapter over those items, links the TabLayout to the
 * ViewPager and colors the tabs from the theme. onThemeChanged repeats only the coloring. A local
 * broadcast receiver is registered in onFragmentCreated and unregistered in onDestroyView, and it
 * jumps back to the first page. Options must be set before the view is created, as newInstance
 * does.
 */
package com.zalverel.ui.wildcard

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.ml.MassisPost.R
import com.zalverel.activity.EndpointPagerAdapter
import com.zalverel.android.MassisPost.databinding.FragmentWildcardBinding
import com.zalverel.config.BottomNavigation
import com.zalverel.config.Config
import com.zalverel.config.base.IThemeSettings
import com.zalverel.config.type.NavigationType
import com.zalverel.tools.EventsTracker
import com.zalverel.ui.global.views.ConfigurableFragment
import com.zalverel.utils.SettingsUtils
import com.zalverel.utils.Utils

class WildcardFragment : ConfigurableFragment<WildcardOptions>(R.layout.fragment_wildcard) {
    /**
     * Non-null only between onFragmentCreated and onDestroyView; binding throws outside that
     * window, including from onThemeChanged or the receiver.
     */
    private var _binding: FragmentWildcardBinding? = null
    private val binding get() = _binding!!

    /**
     * Triggered by the "click_home_screen" local broadcast, it resets the pager to page 0, the
     * first entry of the items list.
     */
    private val clickingHomeScreenReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            binding.viewPager.currentItem = 0
        }
    }

    override fun onFragmentCreated(theme: IThemeSettings) {
        // bind is used instead of inflate because the base class has already inflated
        // R.layout.fragment_wildcard, which requireView returns.
        _binding = FragmentWildcardBinding.bind(requireView())

        // When horizontal is false, options.tabId indexes BottomNavigation tabs, so it must be a
        // valid tab index.
        val items = if (options.horizontal) {
            Config.instance().horizontalNavigation
        } else {
            BottomNavigation.instance().tabs[options.tabId].items
        }

        // Unregistered in onDestroyView, as each new view registers it again.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(clickingHomeScreenReceiver, IntentFilter("click_home_screen"))

        // The TabLayout is looked up by id inside the app bar rather than through the binding.
        val tabs = binding.root.findViewById<AppBarLayout>(R.id.wildcard_app_bar)
                .findViewById<TabLayout>(R.id.slidingTabs)

        val headerColorString = theme.headerColor
        // An empty header color leaves the layout's own tab background in place; a non-empty value
        // is parsed with white passed as the fallback.
        if (headerColorString.isNotEmpty()) {
            val headerColor = Utils.safeParseColor(headerColorString, Color.WHITE)
            tabs.setBackgroundColor(headerColor)
        }

        val textColorString = theme.headerTextColor
        // Dark header text gives gray tab text and indicator, otherwise white; selected and
        // unselected tabs share the one color.
        val textColor = if (SettingsUtils.isColorDark(textColorString)) Color.GRAY else Color.WHITE
        tabs.setTabTextColors(textColor, textColor)
        tabs.setSelectedTabIndicatorColor(textColor)

        val adapter = EndpointPagerAdapter(childFragmentManager, items)
        binding.viewPager.enabled = true
        // Setting the limit to the item count keeps every page alive, so switching tabs does not
        // rebuild child fragments.
        binding.viewPager.offscreenPageLimit = items.size
        binding.viewPager.adapter = adapter
        binding.viewPager.addOnPageChangeListener(object : OnPageChangeListenerAdapter {
            override fun onPageSelected(position: Int) {
                // position indexes the same items list the adapter was built from; only CATEGORY
                // items are reported to the tracker.
                val item = items[position]
                if (item.type === NavigationType.CATEGORY) EventsTracker.getTracker().trackListOpen(item)
            }
        })

        // With one or two items the tab strip is hidden while swiping still pages, e.g. 2 items
        // hides it and 3 shows it.
        tabs.visibility = if (items.size <= 2) View.GONE else View.VISIBLE
        tabs.isSmoothScrollingEnabled = true
        // setupWithViewPager takes tab titles from the adapter, so it runs after the adapter is
        // set.
        tabs.setupWithViewPager(binding.viewPager)
    }

    /**
     * Duplicates the coloring in onFragmentCreated, so the two must be changed together.
     */
    override fun onThemeChanged(theme: IThemeSettings, configuration: Configuration) {
        val tabs = binding.root.findViewById<AppBarLayout>(R.id.wildcard_app_bar)
                .findViewById<TabLayout>(R.id.slidingTabs)

        val headerColorString = theme.headerColor
        if (headerColorString.isNotEmpty()) {
            val headerColor = Utils.safeParseColor(headerColorString, Color.WHITE)
            tabs.setBackgroundColor(headerColor)
        }

        val textColorString = theme.headerTextColor
        val textColor = if (SettingsUtils.isColorDark(textColorString)) Color.GRAY else Color.WHITE
        tabs.setTabTextColors(textColor, textColor)
        tabs.setSelectedTabIndicatorColor(textColor)
    }

    override fun onDestroyView() {
        // Unregistering before _binding is cleared detaches the receiver before binding would
        // throw.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(clickingHomeScreenReceiver)
        super.onDestroyView()
        _binding = null
    }

    /**
     * The default empty bodies let the anonymous listener above override only onPageSelected.
     */
    private interface OnPageChangeListenerAdapter : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {}
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageScrollStateChanged(state: Int) {}
    }

    companion object {
        @JvmStatic
        fun newInstance(options: WildcardOptions) = WildcardFragment().apply {
            // options is set on the new instance before it is attached, so onFragmentCreated can
            // read it.
            this.options = options
        }
    }
}
