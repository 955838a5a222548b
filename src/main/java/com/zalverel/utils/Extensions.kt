package com.zalverel.utils

import android.view.View

/** Visibility shortcuts for views. */
object Extensions {
    fun View.makeVisible() {
        visibility = View.VISIBLE
    }

    fun View.makeGone() {
        visibility = View.GONE
    }
}
