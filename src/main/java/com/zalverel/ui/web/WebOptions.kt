package com.zalverel.ui.web

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What WebActivity opens. [navigationType] is a NavigationType name (COMMENTS pages reload when
 * the commenter changes); [canHandleOwnLinks] keeps links the page hands to the in-app browser in
 * this screen; [clearCache] drops the web cache first; [disableToolbar] hides the toolbar;
 * [closeOnBack] makes back close the screen instead of going back in the page history.
 */
@Parcelize
data class WebOptions @JvmOverloads constructor(
    val title: String,
    val url: String,
    val navigationType: String? = null,
    val canHandleOwnLinks: Boolean = false,
    val clearCache: Boolean = false,
    val disableToolbar: Boolean = false,
    val closeOnBack: Boolean = false
) : Parcelable
