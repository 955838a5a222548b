/*
 * Shows search results for the query held in SearchOptions: a results fragment is built from the
 * configured search URL plus the encoded query, and the toolbar's SearchView starts out filled
 * with that query. Later submissions update the stored options and send a local broadcast instead
 * of replacing the fragment. The firstRequest flag links the two paths, so that the activity's own
 * initial submit is ignored. Options arrive under EXTRA_OPTIONS, put there by newIntent or
 * startActivity.
 */
package com.zalverel.ui.search

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.StrictMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.widget.SearchView
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.ml.MassisPost.R
import com.zalverel.android.MassisPost.databinding.ActivitySearchBinding
import com.zalverel.application.BaseApplication
import com.zalverel.config.base.IThemeSettings
import com.zalverel.config.type.NavigationType
import com.zalverel.fragment.EndpointFragmentFactory
import com.zalverel.tools.EventsTracker
import com.zalverel.ui.global.views.ConfigurableActivity
import com.zalverel.utils.SettingsUtils
import com.zalverel.utils.ToolbarUtils

class SearchActivity : ConfigurableActivity<SearchOptions, ActivitySearchBinding>() {

    /**
     * Set in onCreateOptionsMenu just before the initial query is submitted and cleared by the
     * first onQueryTextSubmit, so only submits after that send a broadcast.
     */
    private var firstRequest = true

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = ActivitySearchBinding.inflate(layoutInflater);

        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(theme: IThemeSettings) {
        setupToolbar(theme = theme)
        // Tracks the query the activity was opened with, not later submissions.
        EventsTracker.getTracker().trackSearch(options.searchValue)

        supportFragmentManager.beginTransaction().apply {
            // The query is appended with Uri.encode, so "a b" is added as "a%20b"; the base URL
            // must already end where the query belongs.
            add(
                R.id.fragment_container,
                EndpointFragmentFactory.getFragment(
                    NavigationType.SEARCH,
                    SettingsUtils.getSearchUrl() + android.net.Uri.encode(options.searchValue)
                )
            )
            // Commits even if state was already saved, at the cost of possibly losing the
            // transaction on restore.
            commitAllowingStateLoss()
        }

        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
    }

    private fun setupToolbar(theme: IThemeSettings) {
        setSupportActionBar(binding.toolbar.root)
        binding.toolbar.toolbarTitle.visibility = View.GONE
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        ToolbarUtils.setTitle(
            binding.toolbar.toolbar,
            R.string.action_search
        )
        ToolbarUtils.setBackgroundColor(
            this,
            binding.toolbar.toolbar,
            theme.headerColor
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_homepage, menu)

        // The menu item's action view must be the androidx SearchView, or this cast throws.
        val searchView = menu.findItem(R.id.action_search).actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // The first submit comes from setting the initial query below
                if (firstRequest) {
                    firstRequest = false
                    return false
                }

                // Keeps options in step with the shown query and hands it in EXTRA_TEXT to any
                // local receiver of this action; returning false keeps SearchView's default submit
                // handling.
                options.searchValue = query
                val intent = Intent("updated-search_query")
                intent.putExtra(Intent.EXTRA_TEXT, query)
                LocalBroadcastManager.getInstance(BaseApplication.context)
                    .sendBroadcast(intent)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }
        })

        // The plain title stays hidden while the field is open and comes back on close; returning
        // false there lets SearchView collapse as usual.
        searchView.setOnSearchClickListener {
            binding.toolbar.toolbarTitle.visibility = View.GONE
        }
        searchView.setOnCloseListener {
            binding.toolbar.toolbarTitle.visibility = View.VISIBLE
            false
        }

        // Opens the field expanded rather than as an icon before the query is set.
        searchView.isIconified = false
        // Submitting here fires onQueryTextSubmit once, which the firstRequest check consumes;
        // SearchView submits no blank text, so then there is nothing to consume. clearFocus then
        // leaves the field unfocused.
        firstRequest = options.searchValue.isNotBlank()
        searchView.setQuery(options.searchValue, true)
        searchView.clearFocus()

        // With dark action bar text, the field text, hint and both icons are tinted gray to match.
        if (SettingsUtils.isActionBarTextDark()) {
            searchView.findViewById<EditText>(R.id.search_src_text).setTextColor(Color.GRAY)
            searchView.findViewById<EditText>(R.id.search_src_text)
                .setHintTextColor(Color.LTGRAY)

            searchView.findViewById<ImageView>(R.id.search_button)
                .setColorFilter(Color.GRAY)
            searchView.findViewById<ImageView>(R.id.search_close_btn)
                .setColorFilter(Color.GRAY)
        }

        // Returning true makes the inflated menu visible.
        return true
    }

    override fun inflateBinding(): ActivitySearchBinding {
      return ActivitySearchBinding.inflate(layoutInflater);
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up finishes with the same slide as back; every item returns true, so no selection
        // reaches the base class.
        if (item.itemId == android.R.id.home) {
            finish()
            overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out)
        }
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out)
    }

    override fun onThemeChanged(theme: IThemeSettings, newConfig: Configuration) {
    }

    companion object {

        @JvmStatic
        fun newIntent(context: Context, options: SearchOptions): Intent {
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra(EXTRA_OPTIONS, options)
            return intent
        }

        @JvmStatic
        fun startActivity(context: Context, options: SearchOptions) {
            val intent = Intent(context, SearchActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(EXTRA_OPTIONS, options)
            context.startActivity(intent)
        }
    }
}
