package com.zalverel.ui.global.views

import android.os.Parcelable
import androidx.viewbinding.ViewBinding

/**
 * BaseActivity whose screen options come in the intent extra [EXTRA_OPTIONS].
 */
abstract class ConfigurableActivity<O : Parcelable, B : ViewBinding> : BaseActivity<B>() {
    val options: O by lazy {
        requireNotNull(intent.getParcelableExtra<O>(EXTRA_OPTIONS)) { "$EXTRA_OPTIONS missing" }
    }

    companion object {
        const val EXTRA_OPTIONS = "EXTRA_ARTICLE_OPTIONS"
    }
}
