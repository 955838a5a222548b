/*
 * Sets up a toolbar with an up arrow, the title from EXTRA_TITLE and the configured colours. It
 * then puts one NativeEndpointFragment into the container, built from EXTRA_TYPE and
 * EXTRA_ENDPOINT. The fragment is only created on a first start.
 */
package com.zalverel.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.ml.MassisPost.R
import com.zalverel.config.type.NavigationType
import com.zalverel.ui.endpoint.NativeEndpointFragment
import com.zalverel.utils.SettingsUtils
import com.zalverel.utils.ToolbarUtils

/**
 * Shows one native post list (a category, or the favorites when no endpoint is given) under a
 * toolbar with the list's title.
 */
class NativeActivity : BaseFragmentActivity() {

    companion object {
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val EXTRA_ENDPOINT = "EXTRA_ENDPOINT"
        /** A NavigationType name; CATEGORY when absent. */
        const val EXTRA_TYPE = "EXTRA_TYPE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.native_activity)

        val toolbar = findViewById<Toolbar>(R.id.native_activity_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // orEmpty gives an empty title when the extra is missing, instead of passing null.
        title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        toolbar.setTitleTextColor(SettingsUtils.getBackgroundTextColor())
        ToolbarUtils.setBackgroundColor(this, toolbar)

        // After a recreation the FragmentManager restores the existing fragment with its state;
        // replacing it here would throw that state away.
        if (savedInstanceState == null) {
            val type = intent.getStringExtra(EXTRA_TYPE)?.let { NavigationType.fromString(it) }
                ?: NavigationType.CATEGORY
            val builder = NativeEndpointFragment.Builder().setType(type)
            // The endpoint is only set when the extra is present, so the builder keeps its own
            // default otherwise.
            intent.getStringExtra(EXTRA_ENDPOINT)?.let { builder.setEndpoint(it) }
            supportFragmentManager.beginTransaction()
                .replace(R.id.native_activity_container, builder.build())
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow simply finishes this screen rather than navigating to a declared parent.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
