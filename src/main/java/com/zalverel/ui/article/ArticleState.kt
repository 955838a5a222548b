package com.zalverel.ui.article

/**
 * What the article screen shows: the loading overlay, or the post ids of its pages.
 */
sealed class ArticleState {
    object Loading : ArticleState()
    object StartLoading : ArticleState()
    class InitSwipe(val initList: List<Int>) : ArticleState()
    class UpdateSwipe(val newList: List<Int>) : ArticleState()
}
