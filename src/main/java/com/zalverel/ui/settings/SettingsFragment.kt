/*
 * Builds the settings screen from configuration singletons and stored preferences, showing or
 * hiding each section and wiring up its buttons. onFragmentCreated binds the view, registers two
 * local broadcast receivers and runs the setup methods one after another. onThemeChanged reapplies
 * only the colour- and theme-dependent parts, and onDestroyView unregisters the receivers and
 * drops the binding. Text size and dark mode choices are stored in AppPreferences as view ids and
 * turned into labels by the changeCurrent methods. Other actions hand off to outside activities,
 * the billing manager, the consent SDK or the sign-out client, and logout or clearing data
 * restarts the app at the splash screen.
 */
package com.zalverel.ui.settings

import android.app.Activity
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.android.billingclient.api.Purchase
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ml.MassisPost.R
import com.zalverel.activity.PayWallActivity
import com.zalverel.activity.SplashScreenActivity
import com.zalverel.android.MassisPost.databinding.FragmentSettingsBinding
import com.zalverel.application.AppPreferences
import com.zalverel.application.AppResources
import com.zalverel.application.BaseApplication
import com.zalverel.config.AdSettings
import com.zalverel.config.AppSettings
import com.zalverel.config.Config
import com.zalverel.config.DarkThemeSettings
import com.zalverel.config.LoginSettings
import com.zalverel.config.SubscriptionSettings
import com.zalverel.config.base.IThemeSettings
import com.zalverel.config.type.AdPlatform
import com.zalverel.config.type.LoginType
import com.zalverel.config.type.OpeningMethod
import com.zalverel.dialog.TextSizeDialogFragment
import com.zalverel.subscription.BillingManager
import com.zalverel.tools.AuthorizeFunctions
import com.zalverel.tools.Crashlytics
import com.zalverel.tools.EventsTracker
import com.zalverel.tools.MySharedPreferences
import com.zalverel.tools.OAuthException
import com.zalverel.tools.PianoClient
import com.zalverel.ui.global.views.BaseFragment
import com.zalverel.utils.LinkUtil
import com.zalverel.utils.SettingsUtils
import com.zalverel.utils.ThemeUtils
import com.zalverel.utils.Utils

import java.net.MalformedURLException
import java.net.URL
import java.util.Locale

/**
 * Its views can only be used between onFragmentCreated and onDestroyView, because the binding is
 * set in the first and cleared in the second.
 */
class SettingsFragment : BaseFragment(R.layout.fragment_settings) {

    /**
     * Backing field for binding. It is null before onFragmentCreated and after onDestroyView, so
     * callbacks that can arrive late must check it.
     */
    private var _binding: FragmentSettingsBinding? = null
    /**
     * Kept in a field so the update listener and the form's own listener can reach the form
     * created in handleAdMobConsent; each tap replaces it.
     */
    private var consentForm: ConsentForm? = null
    private val appSettings by lazy { AppSettings.instance() }
    /**
     * Throws if read while _binding is null, so it may only be used while the view exists.
     */
    private val binding get() = _binding!!
    /**
     * Lazy, so the consent SDK is only asked for its instance on first use in onFragmentCreated,
     * with the fragment's context at that time.
     */
    private val consentInformation by lazy { ConsentInformation.getInstance(context) }

    /**
     * Shows the logout button when signed in and hides it otherwise, then unregisters itself, so
     * it reacts to only one broadcast.
     */
    private val updatingAuthState: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (AuthorizeFunctions.isAuthorized()) {
                binding.logoutButton.visibility = View.VISIBLE
            } else {
                binding.logoutButton.visibility = View.GONE
            }
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
        }
    }

    /**
     * Refreshes the text size label each time "updated-font-size" arrives, reading the stored id
     * with normal size as the default; it stays registered until onDestroyView.
     */
    private val updatingFontSize: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            changeCurrentTextSize(
                AppPreferences.getValue(
                    "article_text_size",
                    R.id.normal_size
                )
            )
        }
    }

    companion object {
        fun newInstance() = SettingsFragment()
        /**
         * Ads count as enabled only when both the privacy policy URL and the AdMob app id are
         * non-empty; both are read again on every access.
         */
        private val isAdEnabled: Boolean
            get() {
                val privacyPolicyUrl = AdSettings.instance().privacyPolicyUrl
                val admobAppId = AdSettings.instance().admobAppId
                return privacyPolicyUrl.isNotEmpty() && admobAppId.isNotEmpty()
            }
    }

    override fun onFragmentCreated(theme: IThemeSettings) {
        // The base class supplies the already inflated view, so it is bound here rather than
        // inflated, and every later step relies on this binding.
        _binding = FragmentSettingsBinding.bind(requireView())

        binding.settingsLayout.setBackgroundColor(
            Utils.safeParseColor(theme.backgroundColor, Color.BLACK)
        )
        // Both receivers are paired with the unregister calls in onDestroyView, so neither can
        // touch a cleared binding; the auth receiver may also drop itself earlier, after its first
        // broadcast.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(updatingAuthState, IntentFilter("updated-auth-state"))
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(updatingFontSize, IntentFilter("updated-font-size"))

        setupNotifications()

        // The consent entry is shown only when ads are enabled and the consent SDK reports the
        // user as in the EEA or of unknown location.
        if (isAdEnabled && consentInformation.isRequestLocationInEeaOrUnknown) {
            binding.contentPolicy.visibility = View.VISIBLE
            binding.contentPolicy.setOnClickListener {
                handleAdMobConsent()
            }
        } else {
            binding.contentPolicy.visibility = View.GONE
        }

        // The version text is formatted into the app_version string resource.
        binding.appVersion.text = AppResources.getString(
            R.string.app_version,
            "1.6"
        )

        // Each setup method touches only its own views; the text size and dark mode setups take
        // the theme so that the dialogs they open match it.
        setupGeneralCategory()
        setupPrivacyCategory()
        setupTextSizeSettings(theme)
        setupDarkModeSettings(theme)
        setupCategoriesTitleColor(theme.categoryTitleColor)
        setupAboutCategory()

        val copyrightString = AppSettings.instance().copyrightString
        if (copyrightString.isNotEmpty()) {
            binding.buttonCopyright.visibility = View.VISIBLE
            binding.buttonCopyright.text = copyrightString
        }

        // The button is only ever shown here; hiding it after a sign-out is left to the auth
        // broadcast receiver.
        if (AuthorizeFunctions.isAuthorized()) {
            binding.logoutButton.visibility = View.VISIBLE
        }

        setupSubscriptionManager()

        if (AppSettings.instance().contactEmailShow) {
            binding.emailUsButton.visibility = View.VISIBLE
            binding.emailUsButton.setOnClickListener {
                sendEmail()
            }
        }
        binding.shareAppButton.setOnClickListener {
            showShareApp()
        }
        binding.rateAppButton.setOnClickListener {
            showRatingPrompt()
        }
        binding.clearAppDataButton.setOnClickListener {
            clearApplicationData()
        }
        binding.logoutButton.setOnClickListener {
            loginLogout()
        }
    }

    /**
     * Reapplies the background, the title colours and the two theme-dependent rows; the general,
     * privacy and about sections do not depend on the theme, so they are not rebuilt.
     */
    override fun onThemeChanged(theme: IThemeSettings, configuration: Configuration) {
        binding.settingsLayout.setBackgroundColor(
            Utils.safeParseColor(
                theme.backgroundColor,
                Color.BLACK
            )
        )
        setupCategoriesTitleColor(theme.categoryTitleColor)
        // These calls set new click listeners, so the dialogs they open pick up the new theme.
        setupDarkModeSettings(theme)
        setupTextSizeSettings(theme)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both receivers are unregistered before the binding is cleared, so their onReceive can no
        // longer reach a null binding.
        LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(updatingAuthState)
        LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(updatingFontSize)
        // Removes any SettingsFragment found in the R.id.settings container of the parent manager.
        // fragmentManager is checked first because requireFragmentManager throws when it is null.
        if (fragmentManager != null) {
            (requireFragmentManager().findFragmentById(R.id.settings) as SettingsFragment?)?.let {
                requireFragmentManager().beginTransaction().remove(it).commit()
            }
        }
        // Cleared last; the billing callback checks for null here to tell that the view is gone.
        _binding = null
    }


    /**
     * Adds the push settings child fragment only when notifications are enabled; otherwise the
     * push category is left as laid out.
     */
    private fun setupNotifications() {
        if(!AppSettings.instance().notificationsEnabled) {
            return
        }
        binding.pushCategory.visibility = View.VISIBLE
        // childFragmentManager ties the push fragment to this fragment's lifecycle.
        childFragmentManager.run {
            beginTransaction().apply {
                add(R.id.pushSettings, SettingsPushFragment.newInstance())
            }.commit()
        }
    }

    /**
     * Inflates one row per configured general item into generalSettingsView, and each row opens
     * its link according to its opening method.
     */
    private fun setupGeneralCategory() {
        val generalList = appSettings.generalItems
        if (appSettings.generalEnabled && generalList.isNotEmpty()) {
            binding.generalCategory.visibility = View.VISIBLE
            // One-based counter used to spot the last row. With three items, rows 1 and 2 keep
            // their separator and row 3 (i == 3 == size) hides it.
            var i = 1
            for (navigation in generalList) {
                // Inflated with attachToRoot set to false, so the layout params come from the
                // parent view, then added explicitly.
                val view: View =
                    LayoutInflater.from(context)
                        .inflate(
                            R.layout.item_general_settings,
                            binding.generalSettingsView,
                            false
                        )
                binding.generalSettingsView.addView(view)
                view.setOnClickListener {
                    // NATIVE passes the label along with the link to openInNativeBrowser, INTERNAL
                    // opens a custom tab and EXTERNAL hands the link to the browser.
                    when (navigation.openingMethod) {
                        OpeningMethod.NATIVE -> {
                            LinkUtil.openInNativeBrowser(requireContext(), navigation.link, navigation.label)
                        }
                        OpeningMethod.INTERNAL -> {
                            LinkUtil.openInCustomTab(requireContext(), navigation.link)
                        }
                        OpeningMethod.EXTERNAL -> {
                            LinkUtil.openInBrowser(requireContext(), navigation.link)
                        }
                    }
                }
                view.findViewById<TextView>(R.id.label).text = navigation.label
                if (i == generalList.size) {
                    view.findViewById<View>(R.id.separator).visibility = View.GONE
                }
                i++
            }
        }
    }

    /**
     * Colour strings that can't be parsed fall back to black through safeParseColor.
     */
    private fun setupCategoriesTitleColor(titleColor: String) {
        val color = Utils.safeParseColor(titleColor, Color.BLACK)
        binding.appCategoryText.setTextColor(color)
        binding.generalCategoryText.setTextColor(color)
        binding.privacyCategoryText.setTextColor(color)
        binding.pushCategoryText.setTextColor(color)
        binding.aboutCategoryText.setTextColor(color)
    }

    /**
     * Shown only when the show_about resource is true; the button opens url_about.
     */
    private fun setupAboutCategory() {
        if (AppResources.getBoolean(R.bool.show_about)) {
            binding.layoutAbout.visibility = View.VISIBLE
            binding.buttonAbout.setOnClickListener {
                LinkUtil.openInBrowser(
                    requireContext(),
                    AppResources.getString(R.string.url_about)
                )
            }
        }
    }

    /**
     * Each switch starts from its stored value, true if none was ever stored, and writes back on
     * every toggle. The switches only store preferences; whatever reads those keys decides their
     * effect.
     */
    private fun setupPrivacyCategory() {
        if (!AppResources.getBoolean(R.bool.show_privacy_settings)) return
        binding.privacyCategory.visibility = View.VISIBLE
        binding.privacyControlAnalytics.isChecked = AppPreferences.getValue(
            "privacy_analytics",
            true
        )
        // The listener is attached after isChecked is set, so the initial value is not written
        // back.
        binding.privacyControlAnalytics.setOnCheckedChangeListener { buttonView, isChecked ->
            AppPreferences.putValue(
                "privacy_analytics",
                isChecked
            )
        }
        binding.privacyControlCrashlytics.isChecked = AppPreferences.getValue(
            "privacy_crashlytics",
            true
        )
        binding.privacyControlCrashlytics.setOnCheckedChangeListener { buttonView, isChecked ->
            AppPreferences.putValue(
                "privacy_crashlytics",
                isChecked
            )
        }
        binding.privacyControlAds.isChecked = AppPreferences.getValue(
            "privacy_advertising",
            true
        )
        binding.privacyControlAds.setOnCheckedChangeListener { buttonView, isChecked ->
            AppPreferences.putValue(
                "privacy_advertising",
                isChecked
            )
        }
    }

    /**
     * Shows the label for the stored size id. The button opens TextSizeDialogFragment, whose
     * callback updates the label with the chosen id.
     */
    private fun setupTextSizeSettings(theme: IThemeSettings) {
        if (!AppResources.getBoolean(R.bool.show_text_size_settings)) return
        binding.articleTextSizeButton.visibility = View.VISIBLE
        binding.articleTextSizeSeparator.visibility = View.VISIBLE
        changeCurrentTextSize(
            AppPreferences.getValue(
                "article_text_size",
                R.id.normal_size
            )
        )
        binding.articleTextSizeButton.setOnClickListener {
            val dialog = TextSizeDialogFragment(
                requireContext(), theme, { size: Int -> changeCurrentTextSize(size) }
            )
            // A transparent window background leaves only the dialog's own layout visible.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        }
    }

    /**
     * Maps a size id to its label; any other id leaves the current text unchanged. It is public
     * and is also called by the font size receiver and the dialog callback.
     */
    fun changeCurrentTextSize(id: Int) {
        when (id) {
            R.id.large_size -> binding.articleTextSize.setText(R.string.settings_article_text_sizes_large)
            R.id.medium_size -> binding.articleTextSize.setText(R.string.settings_article_text_sizes_medium)
            R.id.normal_size -> binding.articleTextSize.setText(R.string.settings_article_text_sizes_normal)
        }
    }

    /**
     * Only runs on Android 10 (API 29) or newer and when dark mode is enabled in Config. The
     * stored choice is a view id, while the dialog works with positions 0 to 2, converted by
     * positionByMode and modeByPosition.
     */
    private fun setupDarkModeSettings(theme: IThemeSettings) {
        if (Config.instance().darkModeEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.darkModeButton.visibility = View.VISIBLE
            binding.darkModeSeparator.visibility = View.VISIBLE
            changeCurrentDarkMode(
                AppPreferences.getValue(
                    "dark_mode_settings",
                    R.id.dark_mode_default
                )
            )
            val dialogOptions: Array<String> = arrayOf(
                getString(R.string.settings_dark_mode_default),
                getString(R.string.settings_dark_mode_enabled),
                getString(R.string.settings_dark_mode_disabled)
            )
            // The dialog overlay is chosen from the theme at setup time, which is why
            // onThemeChanged runs this method again.
            val dialogTheme = if (theme is DarkThemeSettings)
                R.style.ThemeOverlay_MaterialComponents_MaterialAlertDialog_Dark
            else
                R.style.ThemeOverlay_MaterialComponents_MaterialAlertDialog
            binding.darkModeButton.setOnClickListener {
                MaterialAlertDialogBuilder(requireContext(), dialogTheme)
                    .setTitle(resources.getString(R.string.settings_choose_dark_mode_settings))
                    .setSingleChoiceItems(
                        dialogOptions,
                        positionByMode(
                            AppPreferences.getValue(
                                "dark_mode_settings",
                                R.id.dark_mode_default
                            )
                        )
                    ) { dialog: DialogInterface, which: Int ->
                        changeCurrentDarkMode(modeByPosition(which))
                        // Picking position 1 maps to R.id.dark_mode_enabled. The label is updated
                        // first, then ThemeUtils.changeCurrentTheme receives the same id.
                        ThemeUtils.changeCurrentTheme(modeByPosition(which))
                        dialog.dismiss()
                    }
                    .show()
            }
        }

    }

    /**
     * Uses the same mapping rule as changeCurrentTextSize: unknown ids leave the label untouched.
     */
    private fun changeCurrentDarkMode(id: Int) {
        when (id) {
            R.id.dark_mode_default -> binding.darkModeText.setText(R.string.settings_dark_mode_default)
            R.id.dark_mode_enabled -> binding.darkModeText.setText(R.string.settings_dark_mode_enabled)
            R.id.dark_mode_disabled -> binding.darkModeText.setText(R.string.settings_dark_mode_disabled)
        }
    }

    /**
     * Acts only on the AdMob platform. The form is built first and the consent status is then
     * refreshed; on success the form loads and its loaded callback shows it, so it appears only
     * after both steps succeed.
     */
    private fun handleAdMobConsent() {
        if (AdSettings.instance().platform != AdPlatform.ADMOB) {
            return
        }
        val privacyPolicyUrl = AdSettings.instance().privacyPolicyUrl
        val admobAppId = AdSettings.instance().admobAppId
        var privacyUrl: URL? = null
        try {
            privacyUrl = URL(privacyPolicyUrl)
        } catch (e: MalformedURLException) {
            // A malformed policy URL is only logged, and the form is then built with a null URL.
            e.printStackTrace()
        }
        // The form must be stored before the update callback calls load on it.
        consentForm = createAdMobConsentForm(privacyUrl)
        consentInformation.requestConsentInfoUpdate(
            arrayOf(admobAppId),
            object : ConsentInfoUpdateListener {
                override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                    consentForm?.load()
                }

                // No action is taken here, so no form appears after this callback.
                override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                }
            })
    }

    /**
     * Offers personalised, non-personalised and ad-free choices. The opened, closed and error
     * callbacks take no action, so the outcome is left to the consent SDK.
     */
    private fun createAdMobConsentForm(privacyUrl: URL?): ConsentForm {
        return ConsentForm.Builder(context, privacyUrl)
            .withListener(object : ConsentFormListener() {
                override fun onConsentFormLoaded() {
                    // Reads the field, so it shows the form that handleAdMobConsent stored.
                    consentForm?.show()
                }

                override fun onConsentFormOpened() {}
                override fun onConsentFormClosed(
                    consentStatus: ConsentStatus,
                    userPrefersAdFree: Boolean
                ) {
                }

                override fun onConsentFormError(errorDescription: String) {}
            })
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .withAdFreeOption()
            .build()
    }

    /**
     * Shares a store listing link as plain text; the message joins the two strings with "="
     * through the "%s=%s" format.
     */
    private fun showShareApp() {
        EventsTracker.getTracker().trackSettingsAction("app_shared")
        val message: String = String.format(
            "%s=%s",
            "https://play.google.com/store/apps/details?id",
            "com.ml.MassisPost"
        )
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, message)
        startActivity(shareIntent)
    }

    /*
     * Open email client with pre-filed receiver, subject and body
     */
    private fun sendEmail() {
        // Collects device details for the body of a feedback email.
        EventsTracker.getTracker().trackSettingsAction("sent_feedback")
        // Get device memory info
        val activityManager: ActivityManager =
            requireContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        // totalMem is in bytes; formatShortFileSize turns it into a short readable size such as
        // 4.3 GB.
        activityManager.getMemoryInfo(memoryInfo)
        val totalMemory: String =
            Formatter.formatShortFileSize(context, memoryInfo.totalMem)

        // Get screen resolution
        val displayMetrics = resources.displayMetrics
        // Height comes first, then width, for example 2400x1080 on a portrait phone.
        val screenResolution =
            "${displayMetrics.heightPixels}x${displayMetrics.widthPixels}"

        // Prepare email info
        val emailBody = """
                    
                    
                    ---
                    
                    App name: ${
            requireContext().applicationInfo.loadLabel(
                requireContext().packageManager
            )
        }
                    Package name: ${requireContext().packageName}
                    Device: ${Build.MODEL}
                    Manufacturer: ${Build.MANUFACTURER}
                    App version: 1.6
                    OS: ${Build.VERSION.RELEASE}
                    Device language: ${Locale.getDefault().displayLanguage}
                    RAM (GB): $totalMemory
                    Screen size: $screenResolution
                    """.trimIndent()
        // The recipient goes into the mailto URI; ACTION_SENDTO with a mailto URI limits the
        // handlers to email apps.
        val emailTo =
            AppSettings.instance().contactEmail
        val emailSubject =
            "Feedback on ${
                requireContext().applicationInfo.loadLabel(
                    requireContext().packageManager
                )
            }"

        // Open email in client of choice
        val email = Intent(
            Intent.ACTION_SENDTO,
            Uri.parse("mailto:$emailTo")
        )
        email.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
        email.putExtra(Intent.EXTRA_TEXT, emailBody)
        // When no app can handle the intent, a toast is shown instead of the exception escaping.
        try {
            startActivity(email)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Toast.makeText(context, "Email client not found.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Runs only for the three subscription login types and only when no authorization header is
     * stored. The button is shown at once, and its label and action are filled in when
     * BillingManager reports purchases.
     */
    private fun setupSubscriptionManager() {
        val loginSettings = LoginSettings.instance()
        val loginType: LoginType = loginSettings.type
        if (loginType == LoginType.LOGIN_SUBSCRIPTION || loginType == LoginType.SUBSCRIPTION
            || loginType == LoginType.OAUTH_SUBSCRIPTION
        ) {
            val authstring = AuthorizeFunctions.getAuthorizationHeader()
            if (authstring.isNotEmpty()) {
                return
            }
            binding.subscribeManagerButton.visibility = View.VISIBLE
            binding.subscribeManagerSeparator.visibility = View.VISIBLE
            // The listener may run after the view is gone, which is why the binding is checked
            // before any view is touched.
            BillingManager(activity as Activity,
                BillingManager.BillingUpdatesListener { purchases: List<Purchase> ->
                    MySharedPreferences(context).setPreferencesSubscriptionOrderIdsFromPurchases(
                        purchases
                    )
                    // Subscribed when AuthorizeFunctions already says so, or when any purchase's
                    // SKU list holds the configured purchase id. With two purchases where only the
                    // second has it, flag ends as true.
                    val subscribed: Boolean =
                        if (AuthorizeFunctions.isSubscribed()) {
                            true
                        } else {
                            var flag = false
                            for (purchase in purchases) {
                                val skus = purchase?.skus
                                if (skus!!.contains(AuthorizeFunctions.getPurchaseId())) {
                                    flag = true
                                }
                            }
                            flag
                        }
                    val textRes: String = if (subscribed) {
                        SubscriptionSettings.instance().manageSubscriptionLinkText
                    } else {
                        SubscriptionSettings.instance().subscribeLinkText
                    }
                    // The store can answer after the user left this screen and its view is gone.
                    if (_binding == null) return@BillingUpdatesListener
                    binding.subscribeManagerButton.text = textRes
                    binding.subscribeManagerButton.visibility = View.VISIBLE
                    binding.subscribeManagerSeparator.visibility = View.VISIBLE
                    binding.subscribeManagerButton.setOnClickListener {
                        val intent: Intent
                        // Subscribed users get a view intent for the subscription management URL;
                        // others open PayWallActivity with the subscription URL as an extra.
                        if (subscribed) {
                            intent = Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    AppResources.getString(R.string.navigation_view_subscribed_url)
                                )
                            )
                        } else {
                            val url = SettingsUtils.getSubscriptionUrl()
                            intent = Intent(
                                context,
                                PayWallActivity::class.java
                            )
                            intent.putExtra(PayWallActivity.URL_EXTRA, url)
                        }
                        startActivity(intent)
                    }
                },
                BillingManager.ServiceConnectedListener { })
        }
    }

    /**
     * Opens the store app through a market URI for this package. Without a store app, the
     * exception is logged to Crashlytics and a toast is shown.
     */
    private fun showRatingPrompt() {
        EventsTracker.getTracker().trackSettingsAction("app_rated")
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + requireContext().packageName)
                )
            )
        } catch (e: ActivityNotFoundException) {
            Crashlytics.logException(e)
            Toast.makeText(
                context, getString(R.string.rate_me_no_play_store),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /*
     * Popup window asking if User really want to clear app data
     */
    private fun clearApplicationData() {
        EventsTracker.getTracker().trackSettingsAction("app_data_cleared")
        // On confirmation it schedules a restart at the splash screen, wipes preferences and
        // cache, then ends the process; choosing no does nothing.
        val dialog: AlertDialog =
            AlertDialog.Builder(context)
                .setMessage(R.string.settings_confirm_dialog_title)
                .setPositiveButton(
                    android.R.string.yes
                ) { _, _ ->
                    // Clean data
                    val restartActivityIntent = Intent(
                        BaseApplication.context,
                        SplashScreenActivity::class.java
                    )
                    // CLEAR_TASK together with NEW_TASK makes the restarted splash screen the only
                    // activity in a fresh task.
                    restartActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later, and
                    // FLAG_ONE_SHOT lets this one fire only once.
                    val pendingIntent = PendingIntent.getActivity(
                        BaseApplication.instance.baseContext,
                        0, restartActivityIntent,
                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                    )
                    val alarm =
                        BaseApplication.instance.baseContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    // One-time alarm 100 ms ahead on wall-clock time. It has to be set before
                    // System.exit so the app comes back after the process ends.
                    alarm[AlarmManager.RTC, System.currentTimeMillis() + 100] =
                        pendingIntent
                    // Data is cleared before the activities finish and the process exits, so
                    // nothing carries over into the restarted app.
                    AppPreferences.clearSharedPreferences()
                    Utils.clearCacheData()
                    requireActivity().finishAffinity()
                    // Ends the process with status 2, and the alarm set above relaunches the app.
                    System.exit(2)
                }.setNegativeButton(
                    android.R.string.no
                ) { _, _ -> // Cancel action
                }.create()
        dialog.show()
    }

    /**
     * Without the sign-out client, logs out locally at once. With it, the local logout waits for a
     * successful remote sign-out, and onFailure takes no action.
     */
    private fun loginLogout() {
        if (!PianoClient.isEnabled()) {
            logoutAndExit()
        } else {
            val authstring = AuthorizeFunctions.getAuthorizationHeader()
            PianoClient.instance()
                .signOut(authstring, object : PianoClient.OAuthCallback {
                    override fun onSuccess() {
                        logoutAndExit()
                    }

                    override fun onFailure(e: OAuthException) {}
                })
        }
    }

    /**
     * Clears local authorization, then starts the splash screen in a new, cleared task with the
     * LOGOUT extra set.
     */
    private fun logoutAndExit() {
        Toast.makeText(context, R.string.success_logged_out, Toast.LENGTH_LONG).show()
        AuthorizeFunctions.authorizationLogout()
        val intentSplash = Intent(context, SplashScreenActivity::class.java)
        intentSplash.putExtra("LOGOUT", true)
        intentSplash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intentSplash)
        // activity is checked first because requireActivity throws when the fragment is detached.
        if (activity != null) {
            requireActivity().overridePendingTransition(
                R.anim.left_to_right,
                android.R.anim.fade_out
            )
        }
    }

    /**
     * Turns a dialog position into a stored id: 1 is enabled, 2 is disabled, and 0 or any other
     * position is default.
     */
    private fun modeByPosition(position: Int) =
        when (position) {
            1 -> R.id.dark_mode_enabled
            2 -> R.id.dark_mode_disabled
            else -> R.id.dark_mode_default
        }

    /**
     * Inverse of modeByPosition; any unknown id selects position 0.
     */
    private fun positionByMode(mode: Int) =
        when (mode) {
            R.id.dark_mode_enabled -> 1
            R.id.dark_mode_disabled -> 2
            else -> 0
        }
}
