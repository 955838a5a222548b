/*
 * Base for endpoint list fragments that binds the shared endpoint layout, themes its spinner and
 * error view, and supplies loading show/hide helpers. Depending on options.type, it registers
 * local broadcast receivers for favorites updates or search queries and hands them to the abstract
 * hooks. Subclasses provide what happens on those updates and on deferred first display. Receivers
 * and the binding live from onFragmentCreated until onDestroyView.
 */
package com.zalverel.ui.endpoint

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.view.View

import androidx.annotation.CallSuper
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.ml.MassisPost.R
import com.zalverel.android.MassisPost.databinding.FragmentEndpointBinding
import com.zalverel.android.MassisPost.databinding.LayoutErrorBinding
import com.zalverel.application.AppResources
import com.zalverel.config.base.IThemeSettings
import com.zalverel.config.type.NavigationType
import com.zalverel.tools.LoadingErrorHandler
import com.zalverel.ui.global.views.ConfigurableFragment
import com.zalverel.utils.Utils

abstract class EndpointFragmentAbstract : ConfigurableFragment<EndpointOptions>(R.layout.fragment_endpoint) {

    /**
     * Set in onFragmentCreated and cleared in onDestroyView; reading binding outside that span
     * throws.
     */
    private var _binding: FragmentEndpointBinding? = null
    private val binding get() = _binding!!

    private var hasTabLoaded = false
    @JvmField
    var hasTabStarted = false
    @JvmField
    var fromActivity = false
    @JvmField
    var deferLoading = false
    /**
     * Created on first access, here when onFragmentCreated binds the error layout.
     */
    val loadingError by lazy { LoadingErrorHandler() }
    private val loadingFavoritesReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            this@EndpointFragmentAbstract.onFavoritesUpdated()
        }
    }
    private val loadingSearchQueryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val query = intent.getStringExtra(Intent.EXTRA_TEXT)
            // Null or empty queries are dropped and never reach onSearchQueryUpdated.
            if (query?.isNotEmpty() == true) {
                this@EndpointFragmentAbstract.onSearchQueryUpdated(query)
            }
        }
    }

    @CallSuper
    override fun onFragmentCreated(theme: IThemeSettings) {
        _binding = FragmentEndpointBinding.bind(requireView())
        // Colors the spinner with the app's configured color string, falling back to black if it
        // can't be parsed.
        binding.progressBar.indeterminateDrawable.setColorFilter(Utils.safeParseColor(AppResources.getString(R.string.application_spinner_color), requireContext().getColor(R.color.black)), PorterDuff.Mode.MULTIPLY)

        val errorBinding = LayoutErrorBinding.bind(binding.root.findViewById(R.id.errorLayout))
        loadingError.setView(errorBinding.root, theme)

        // Only FAVORITES fragments listen for favorites updates, and only SEARCH fragments listen
        // for search queries; any other type registers neither.
        if (options.type == NavigationType.FAVORITES) {
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(loadingFavoritesReceiver, IntentFilter("updated-favorites_list"))
        }
        if (options.type == NavigationType.SEARCH) {
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(loadingSearchQueryReceiver, IntentFilter("updated-search_query"))
        }
    }

    abstract fun onFavoritesUpdated()
    abstract fun onSearchQueryUpdated(query: String?)

    override fun onThemeChanged(theme: IThemeSettings, configuration: Configuration) {
    }

    /**
     * The first hint call made while hasTabStarted and deferLoading are both true fires
     * onUserVisibleHint. hasTabLoaded then stops it from firing again for this instance.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (hasTabStarted && !hasTabLoaded && deferLoading) {
            hasTabLoaded = true
            this.onUserVisibleHint()
        }
    }

    abstract fun onUserVisibleHint()

    fun showLoading() {
        binding.progressLayout.visibility = View.VISIBLE
    }

    fun hideLoading() {
        binding.progressLayout.visibility = View.GONE
    }

    override fun onDestroyView() {
        // Registered with each new view in onFragmentCreated, so they go with the view.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(loadingFavoritesReceiver)
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(loadingSearchQueryReceiver)
        super.onDestroyView()
        // Cleared after super so the binding stays usable during base teardown.
        _binding = null
    }
}
