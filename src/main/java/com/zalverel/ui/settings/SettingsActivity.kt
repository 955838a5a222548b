/*
 * Hosts the settings screen. Once the base activity reports creation, it puts a SettingsFragment
 * into the container synchronously and sets up the toolbar with an up arrow and a title of its
 * own. Theme changes are ignored.
 */
package com.zalverel.ui.settings

import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import com.ml.MassisPost.R
import com.zalverel.android.MassisPost.databinding.ActivitySettingsBinding
import com.zalverel.config.base.IThemeSettings
import com.zalverel.ui.global.views.BaseActivity
import com.zalverel.utils.ToolbarUtils

class SettingsActivity : BaseActivity<ActivitySettingsBinding>() {

    override fun inflateBinding() = ActivitySettingsBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the binding already exists while the base class's
        // onCreate runs.
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(theme: IThemeSettings) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, SettingsFragment.newInstance())
            .commitNow()
        setupToolbar()
    }

    override fun onThemeChanged(theme: IThemeSettings, newConfig: Configuration) {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }

        // Returns true for every item, so each press counts as handled, not only home.
        return true
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar.root)
        ToolbarUtils.setTitle(binding.toolbar.toolbar, R.string.action_settings)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(false)
        }
        ToolbarUtils.setBackgroundColor(this, binding.toolbar.toolbar)
    }
}
