/*
 * Passes each post the flow emits to the view model as a PostLoadedSuccessful state, which the
 * fragment's render then uses to load the article.
 */
package com.zalverel.ui.articledetails

import com.zalverel.data.database.entity.PostEntity
import kotlinx.coroutines.flow.FlowCollector

internal class FetchArticleCollector(private val model: ArticleDetailsViewModel) : FlowCollector<PostEntity> {
    override suspend fun emit(value: PostEntity) {
        model.emitState(ArticleDetailsState.PostLoadedSuccessful(value))
    }
}
