package com.zalverel.ui.articledetails

import com.zalverel.data.database.entity.PostEntity

/**
 * What one article page shows: its post, the loading overlay, the error panel, link loading.
 */
sealed class ArticleDetailsState {
    object Loading : ArticleDetailsState()
    object ArticleLoadFinished : ArticleDetailsState()
    object ArticleLoadError : ArticleDetailsState()
    object LinkLoadStarted : ArticleDetailsState()
    object LinkLoadFinished : ArticleDetailsState()
    class PostLoadedSuccessful(val post: PostEntity) : ArticleDetailsState()
}
