package com.zalverel.ui.article

import androidx.viewpager2.widget.ViewPager2
import com.zalverel.config.Config

/**
 * Turns ViewPager2 page selections into post ids. [canShowInterstitial] is true when the reader
 * moves to another post after the opened one has been shown, not for the pager's own first moves.
 */
abstract class PageChangeListener(
    private val initialPostId: Int,
    private val adapter: ArticlePagerAdapter
) : ViewPager2.OnPageChangeCallback() {
    private var currentPostId = initialPostId
    private var initialPostShown = false
    var canShowInterstitial = false
        private set

    abstract fun onPageSelected(position: Int, postId: Int)

    abstract fun onHorizontalSwipeChange(state: Boolean)

    override fun onPageSelected(position: Int) {
        val postId = adapter.postIdAt(position)
        canShowInterstitial = initialPostShown && postId != currentPostId
        if (postId == initialPostId) initialPostShown = true
        currentPostId = postId
        onPageSelected(position, postId)
        onHorizontalSwipeChange(Config.instance().horizontalNavigationEnabled)
    }
}
