/*
 * ViewPager2 adapter over a growing list of post ids; each page is an ArticleDetailsFragment built
 * from its id and the shared categories string.
 */
package com.zalverel.ui.article

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zalverel.data.database.entity.PostEntity
import com.zalverel.ui.articledetails.ArticleDetailsFragment
import com.zalverel.ui.articledetails.ArticleDetailsOptions

/**
 * One ArticleDetailsFragment per post id, in swipe order. Ids are only appended, each once.
 */
class ArticlePagerAdapter(
    private val categories: String,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    /**
     * List order is page order. Ids are unique, which getItemId and containsItem rely on to map
     * fragments back to pages.
     */
    private val postIds = mutableListOf<Int>()

    fun addPostIds(ids: List<Int>) {
        val start = postIds.size
        // Skips ids already present as well as repeats within ids. Example: with [5, 7], adding
        // [7, 9, 9] appends only 9 and notifies one insert at position 2.
        ids.forEach { if (it !in postIds) postIds.add(it) }
        if (postIds.size > start) notifyItemRangeInserted(start, postIds.size - start)
    }

    fun addPostEntities(posts: List<PostEntity>) = addPostIds(posts.map { it.postId })

    fun postIdAt(position: Int): Int = postIds[position]

    override fun getItemCount(): Int = postIds.size

    override fun getItemId(position: Int): Long = postIds[position].toLong()

    /**
     * toInt is exact because every item id comes from an Int in getItemId.
     */
    override fun containsItem(itemId: Long): Boolean = postIds.contains(itemId.toInt())

    override fun createFragment(position: Int): Fragment =
        ArticleDetailsFragment.newInstance(ArticleDetailsOptions(postIds[position], categories))
}
