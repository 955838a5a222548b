/*
 * Shows a master push switch and a checklist of notification categories, and keeps three things in
 * step: the list's check states, the stored checked and unchecked tag sets, and the push flag.
 * setupAdapter runs on creation and again on every theme change. It rebuilds the tag list from
 * AppSettings, restores each row from the stored sets and attaches the listeners. Row taps and the
 * automatic select-all both go through saveSettings, which rewrites the two tag sets and has
 * NotificationManager update its tags. The master switch listener stores the push flag, switches
 * OneSignal push on or off and enables or dims the list.
 */
package com.zalverel.ui.settings

import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.Switch
import androidx.core.graphics.drawable.DrawableCompat
import com.ml.MassisPost.R
import com.zalverel.android.MassisPost.databinding.FragmentPushSettingsBinding
import com.zalverel.application.AppPreferences
import com.zalverel.config.AppSettings
import com.zalverel.config.Config
import com.zalverel.config.base.IThemeSettings
import com.zalverel.push.NotificationManager
import com.zalverel.tools.EventsTracker
import com.zalverel.tools.MySharedPreferences
import com.zalverel.ui.global.views.BaseFragment
import com.zalverel.utils.Utils.safeParseColor
import com.zalverel.utils.Utils.selectorForColor
import com.zalverel.utils.Utils.setListViewHeightBasedOnItems
import com.onesignal.OneSignal

class SettingsPushFragment : BaseFragment(R.layout.fragment_push_settings) {

    /**
     * Non-null only between onFragmentCreated and onDestroyView; reading binding outside that
     * window throws.
     */
    private var _binding: FragmentPushSettingsBinding? = null
    val binding: FragmentPushSettingsBinding
        get() = _binding!!

    /**
     * Runs parallel to the adapter's labels: list row i maps to tags[i], which saveSettings relies
     * on.
     */
    private val tags = ArrayList<String>()
    private val preferences by lazy { MySharedPreferences(requireActivity()) }

    override fun onFragmentCreated(theme: IThemeSettings) {
        _binding = FragmentPushSettingsBinding.bind(requireView())

        binding.pushSettingsFragment.setBackgroundColor(safeParseColor(theme.backgroundColor, Color.BLACK))

        setupAdapter(theme)
    }

    override fun onThemeChanged(theme: IThemeSettings, configuration: Configuration) {
        binding.pushSettingsFragment.setBackgroundColor(safeParseColor(theme.backgroundColor, Color.BLACK))
        DrawableCompat.setTintList(
            DrawableCompat.wrap(binding.pushNotificationsButton.thumbDrawable),
            selectorForColor(theme.activeSwitchColor, theme.inactiveSwitchColor)
        )

        setupAdapter(theme)
    }

    private fun setupAdapter(theme: IThemeSettings) {
        // Sets written by the last saveSettings; a tag found in neither set is treated as checked.
        val checkedTags = AppPreferences.getValue(CHECKED_TAGS, HashSet<String>())
        val uncheckedTags = AppPreferences.getValue(UNCHECKED_TAGS, HashSet<String>())

        val labels = ArrayList<String>()
        // Cleared because setupAdapter runs again on each theme change; without this, tags would
        // pile up duplicates and stop matching the row indices.
        tags.clear()
        AppSettings.instance().notificationItems.forEach { notificationItem ->
            labels.add(notificationItem.label)
            tags.add(notificationItem.tag)
        }

        DrawableCompat.setTintList(
            DrawableCompat.wrap(binding.pushNotificationsButton.thumbDrawable),
            selectorForColor(theme.activeSwitchColor, theme.inactiveSwitchColor)
        )

        if (Config.instance().rtlEnabled) {
            binding.pushNotificationsButton.textDirection = View.TEXT_DIRECTION_RTL
        }

        val notificationsAdapter = object : ArrayAdapter<String>(
            requireActivity(), R.layout.fragment_settings_push_item, labels.toTypedArray()
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                return super.getView(position, convertView, parent).apply {
                    // Copies the row Switch's own state into the list's checked state, then saves
                    // all rows.
                    setOnClickListener {
                        binding.notificationsList.setItemChecked(position, (it as Switch).isChecked)
                        saveSettings(tags.size)
                    }

                    with((this as Switch).thumbDrawable) {
                        DrawableCompat.setTintList(
                            DrawableCompat.wrap(this),
                            selectorForColor(theme.activeSwitchColor, theme.inactiveSwitchColor)
                        )
                    }
                    with(this.trackDrawable) {
                        DrawableCompat.setTintList(
                            DrawableCompat.wrap(this),
                            selectorForColor(
                                theme.activeSwitchBackgroundColor,
                                theme.inactiveSwitchBackgroundColor
                            )
                        )
                    }
                }
            }
        }

        binding.notificationsList.adapter = notificationsAdapter

        // Posted so the height is computed after the new adapter has been set, not in the middle
        // of this call.
        binding.notificationsList.post {
            binding.notificationsList?.apply { setListViewHeightBasedOnItems(this) }
        }

        val preferencesPush = preferences.preferencesPush
        binding.pushNotificationsButton.isChecked = preferencesPush

        binding.notificationsList.isEnabled = preferencesPush
        binding.notificationsList.alpha = if (preferencesPush) 1f else 0.33f

        // Counts the rows that end up checked. Example: with tags a, b, c, checked {a} and
        // unchecked {b}, a is checked, b is unchecked and c, in neither set, is checked, so
        // checked = 2.
        var checked = 0
        (0 until notificationsAdapter.count).forEach {
            when {
                checkedTags.contains(tags[it]) -> {
                    binding.notificationsList.setItemChecked(it, true)
                    checked++
                }
                uncheckedTags.contains(tags[it]) -> {
                    binding.notificationsList.setItemChecked(it, false)
                }
                else -> {
                    binding.notificationsList.setItemChecked(it, true)
                    checked++
                }
            }
        }

        // Push is on but nothing is selected: select every category
        if (preferencesPush && checked == 0) {
            (0 until notificationsAdapter.count).forEach {
                binding.notificationsList.setItemChecked(it, true)
                // Called once per row with the full count, so on each pass the rows not yet
                // re-checked are saved as unchecked until the last pass.
                saveSettings(notificationsAdapter.count)
            }
        }

        // Attached after isChecked is restored, so setting the initial state does not trigger
        // tracking or OneSignal calls.
        binding.pushNotificationsButton.setOnCheckedChangeListener(ReceiveNotificationsCheckedChangeListener())

        preferences.preferencesPush = binding.pushNotificationsButton.isChecked
    }

    /**
     * Rebuilds both sets from rows 0 until count. The all flag is true only when every row is
     * checked: 3 of 3 checked gives true, 2 of 3 gives false.
     */
    private fun saveSettings(count: Int) {
        val checkedTags = HashSet<String>()
        val uncheckedTags = HashSet<String>()

        (0 until count).forEach {
            if (binding.notificationsList.isItemChecked(it)) {
                checkedTags.add(tags[it])
            } else {
                uncheckedTags.add(tags[it])
            }
        }

        AppPreferences.putValue(CHECKED_TAGS, checkedTags)
        AppPreferences.putValue(UNCHECKED_TAGS, uncheckedTags)

        preferences.setPreferencesAll(checkedTags.size == count)
        NotificationManager.updateTags()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment does not hold on to the destroyed view hierarchy.
        _binding = null
    }

    inner class ReceiveNotificationsCheckedChangeListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // Sends the event name notifications_enabled or notifications_disabled.
            EventsTracker.getTracker().trackSettingsAction("notifications_${(if (isChecked) "enabled" else "disabled")}")

            preferences.preferencesPush = isChecked
            // OneSignal push is disabled exactly when the stored flag is false.
            OneSignal.disablePush(!preferences.preferencesPush)

            binding.notificationsList.isEnabled = isChecked
            binding.notificationsList.alpha = if (isChecked) 1f else 0.33f

            NotificationManager.toggleNotifications(isChecked)
        }
    }

    companion object {

        const val CHECKED_TAGS = "checkedTags"
        const val UNCHECKED_TAGS = "uncheckedTags"
        const val TAG_ALL = "all"

        fun newInstance(): SettingsPushFragment {
            return SettingsPushFragment()
        }
    }
}
