package com.zalverel.ui.article

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalverel.data.database.entity.PostEntity
import com.zalverel.ui.articledetails.loadPostEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The article screen's swipe list: the opened post between the previous and next posts its swipe
 * names, then the next post of each loaded page, fetched ahead and appended once the last page has
 * loaded.
 */
class ArticleViewModel : ViewModel() {
    private val _state = MutableSharedFlow<ArticleState>(replay = 1, extraBufferCapacity = 8)
    val state: Flow<ArticleState> = _state
    private val posts = mutableMapOf<Int, PostEntity>()
    private val swipeIds = mutableListOf<Int>()
    private val nextPosts = LinkedHashMap<Int, PostEntity>()
    private val fetchingIds = mutableSetOf<Int>()

    /** Builds the swipe list once; a recreated screen gets the same list again. */
    fun fetchMainArticle(id: Int, categories: String) {
        viewModelScope.launch {
            if (swipeIds.isEmpty()) {
                _state.emit(ArticleState.StartLoading)
                val main = fetch(id, categories)
                listOfNotNull(main?.swipe?.previous, id, main?.swipe?.next)
                    .forEach { if (it !in swipeIds) swipeIds += it }
            }
            _state.emit(ArticleState.InitSwipe(swipeIds.toList()))
        }
    }

    /** Hands over the posts fetched ahead that the pager does not have yet. */
    fun updateNewList(): List<PostEntity> {
        val newPosts = nextPosts.values.filter { it.postId !in swipeIds }
        nextPosts.clear()
        swipeIds += newPosts.map { it.postId }
        return newPosts
    }

    fun getPostEntityById(id: Int): PostEntity? = posts[id]

    fun addPostToLoaded(post: PostEntity) {
        posts[post.postId] = post
    }

    /**
     * Fetches the loaded page's next post ahead; it is appended at once when that page is the last
     * one, else kept for [updateNewList].
     */
    fun addNextLastArticles(post: PostEntity) {
        val nextId = post.swipe?.next ?: return
        if (nextId in swipeIds || nextId in nextPosts || nextId in fetchingIds) return
        viewModelScope.launch {
            val next = fetch(nextId, post.categories) ?: return@launch
            nextPosts[nextId] = next
            if (post.postId == swipeIds.lastOrNull()) {
                _state.emit(ArticleState.UpdateSwipe(updateNewList().map { it.postId }))
            }
        }
    }

    private suspend fun fetch(id: Int, categories: String): PostEntity? {
        fetchingIds += id
        val post = withContext(Dispatchers.IO) { runCatching { loadPostEntity(id, categories) }.getOrNull() }
        fetchingIds -= id
        post?.let { posts.getOrPut(id) { it } }
        return post
    }
}
