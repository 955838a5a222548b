/*
 * Typed fragment options kept in the arguments Bundle under a single key.
 */
package com.zalverel.ui.global.views

import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.LayoutRes

/**
 * BaseFragment whose options live in its arguments, so they survive recreation.
 */
abstract class ConfigurableFragment<O : Parcelable>(@LayoutRes layoutId: Int) : BaseFragment(layoutId) {
    /**
     * Reading throws if the arguments or the options entry are missing; writing creates the Bundle
     * on first use.
     */
    var options: O
        get() = requireNotNull(requireArguments().getParcelable<O>(EXTRA_OPTIONS)) { "$EXTRA_OPTIONS missing" }
        set(value) = (arguments ?: Bundle().also { arguments = it }).putParcelable(EXTRA_OPTIONS, value)

    companion object {
        const val EXTRA_OPTIONS = "EXTRA_OPTIONS"
    }
}
