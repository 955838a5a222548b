package com.zalverel.ui.homepage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.Menu
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

/**
 * Glide target that puts a loaded tab icon on the bottom navigation item at the 1-based [position].
 */
class SetupBottomNavigationTarget(
    private val menu: Menu,
    private val position: Int,
    private val context: Context
) : SimpleTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
        if (position in 1..menu.size()) {
            menu.getItem(position - 1).icon = BitmapDrawable(context.resources, resource)
        }
    }
}
