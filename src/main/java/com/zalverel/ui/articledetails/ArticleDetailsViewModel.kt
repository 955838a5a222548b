package com.zalverel.ui.articledetails

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalverel.data.database.entity.PostEntity
import com.zalverel.data.database.entity.toEntity
import com.zalverel.network.ZalverelAPI
import com.zalverel.tools.CommonFunctions
import com.zalverel.tools.DatabaseFunctions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/**
 * Loads one article page's post and reports its page and link loading as [ArticleDetailsState]s.
 */
class ArticleDetailsViewModel : ViewModel() {
    private val _state = MutableSharedFlow<ArticleDetailsState>(replay = 1, extraBufferCapacity = 8)
    val state: Flow<ArticleDetailsState> = _state
    private var fetchJob: Job? = null

    /** Called by the web client, also from worker threads. */
    val webViewListener = object : ArticleWebView.WebViewListenerAdapter {
        override fun onArticleLoadFinished() {
            _state.tryEmit(ArticleDetailsState.ArticleLoadFinished)
        }

        override fun onLinkLoadStarted() {
            _state.tryEmit(ArticleDetailsState.LinkLoadStarted)
        }

        override fun onLinkLoadFinished() {
            _state.tryEmit(ArticleDetailsState.LinkLoadFinished)
        }
    }

    fun fetchArticle(postId: Int, categories: String) {
        fetchJob?.cancel()
        fetchJob = viewModelScope.launch {
            emitState(ArticleDetailsState.Loading)
            flow { emit(loadPostEntity(postId, categories)) }
                .flowOn(Dispatchers.IO)
                .catch { emitState(ArticleDetailsState.ArticleLoadError) }
                .collect(FetchArticleCollector(this@ArticleDetailsViewModel))
        }
    }

    suspend fun emitState(state: ArticleDetailsState) = _state.emit(state)
}

/**
 * The post from the server when online, else the copy stored by the lists; throws when neither
 * has it. Blocking: call off the main thread.
 */
internal fun loadPostEntity(postId: Int, categories: String): PostEntity {
    val post = (if (CommonFunctions.hasInternet()) {
        runCatching { ZalverelAPI().getPostBy(postId, categories) }.getOrNull()
    } else null) ?: DatabaseFunctions.getPostFromDb(postId)
    return checkNotNull(post) { "Post $postId is not available" }.toEntity(categories)
}
