/*
 * Shows a list of posts in a one- or two-column staggered grid, filled from a remote endpoint, a
 * search query or stored favorites. The Builder sets the options, the starting posts and whether
 * loading waits until the tab is shown. onFragmentCreated then binds the view, sets up the list
 * and, unless loading is deferred, starts the first load. Each load runs PostsLoaderTask on the
 * thread pool, blocks article opening until it answers, appends to the posts list and notifies the
 * adapter. The first successful load after a start, refresh or new search also adds a scroll
 * listener that appends further pages.
 */
package com.zalverel.ui.endpoint

import android.content.res.Configuration
import android.os.AsyncTask
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.zalverel.adapter.ListPostsAdapter
import com.zalverel.android.MassisPost.databinding.FragmentEndpointBinding
import com.zalverel.application.AppResources
import com.zalverel.config.base.IThemeSettings
import com.zalverel.config.type.NavigationType
import com.zalverel.listener.ListPostRecyclerScrollListener
import com.zalverel.models.PostListItem
import com.zalverel.tasks.PostsLoaderCallback
import com.zalverel.tasks.PostsLoaderTask
import com.zalverel.tools.DatabaseFunctions
import com.zalverel.tools.UiLocker
import com.zalverel.ui.article.ArticleActivity
import com.zalverel.ui.article.ArticleOptions
import com.zalverel.utils.SettingsUtils
import com.zalverel.views.CustomStaggeredGridLayoutManager
import com.zalverel.views.ListPostItemTouchListener
import com.ml.MassisPost.R

class NativeEndpointFragment : EndpointFragmentAbstract(), UiLocker {
    /**
     * Set in onFragmentCreated and cleared in onDestroyView. The getter below throws when it is
     * read outside that span, so code that can run late reads _binding instead.
     */
    private var _binding: FragmentEndpointBinding? = null
    private val binding: FragmentEndpointBinding get() = _binding!!
    private var recyclerTouchListener: ListPostItemTouchListener? = null
    private var gridLayoutManager: StaggeredGridLayoutManager? = null
    private var adapter: ListPostsAdapter? = null
    /**
     * Changed in place by every load, refresh, search and favorites update, and each change is
     * followed by notifyDataSetChanged on the adapter built from this list.
     */
    private var posts: MutableList<PostListItem> = ArrayList()
    /**
     * Null until a search sets it. While it is null, loads and paging use options.endpoint; after
     * a search, refresh and paging also keep using the search URL.
     */
    private var endpoint: String? = null
    private var scrollListener: ListPostRecyclerScrollListener? = null
    /**
     * False while a load is running, so tapping a row does not open an article until the loader
     * answers.
     */
    private var canOpen = true
    /**
     * True until the first successful load after a start, refresh or search, which is the load
     * that adds the paging scroll listener.
     */
    private var firstLoading = true
    class Builder {
        private var mDeferLoading = false
        private var mType = NavigationType.CATEGORY
        private var mEndpoint = SettingsUtils.getPostsUrl()
        private var mPosts: MutableList<PostListItem> = ArrayList()

        fun setType(type: NavigationType): Builder {
            mType = type
            return this
        }

        fun setEndpoint(endpoint: String): Builder {
            mEndpoint = endpoint
            return this
        }

        /**
         * A null list leaves the default empty list in place.
         */
        fun setPosts(posts: MutableList<PostListItem>?): Builder {
            if (posts != null) {
                mPosts = posts
            }
            return this
        }

        fun setDeferLoading(deferLoading: Boolean): Builder {
            mDeferLoading = deferLoading
            return this
        }

        /**
         * Options, posts and the defer flag are set on the new instance before the caller attaches
         * it, so onFragmentCreated can read them.
         */
        fun build(): NativeEndpointFragment {
            val nativeEndpointFragment = NativeEndpointFragment()
            nativeEndpointFragment.options = EndpointOptions(mEndpoint, mType)
            nativeEndpointFragment.posts = mPosts
            nativeEndpointFragment.deferLoading = mDeferLoading
            return nativeEndpointFragment
        }
    }

    override fun onFragmentCreated(theme: IThemeSettings) {
        super.onFragmentCreated(theme)
        _binding = FragmentEndpointBinding.bind(requireView())
        binding.nativeLayout.visibility = View.VISIBLE
        loadingError.setType(options.type)
        // The error view's retry action runs a full refresh.
        loadingError.setAction {
            refreshPosts()
        }
        recyclerViewInit()
        // A deferred tab does not load here; it is marked as started and loads when
        // onUserVisibleHint calls postsViewInit.
        if (!deferLoading) {
            postsViewInit()
        } else {
            hasTabStarted = true
        }
    }

    override fun onThemeChanged(theme: IThemeSettings, configuration: Configuration) {

    }

    override fun onFavoritesUpdated() {
        // The list is emptied before the availability check, so when no favorites are available it
        // stays empty. Favorites whose posts were never stored are left out.
        posts.clear()
        if (DatabaseFunctions.isFavoritesAvailable()) {
            DatabaseFunctions.getFavorites(context)?.let { posts.addAll(it) }
            loadingError.hide()
        } else {
            loadingError.show()
        }
        adapter?.notifyDataSetChanged()
        hideLoading()
    }

    override fun onSearchQueryUpdated(query: String?) {
        loadingError.hide()
        showLoading()
        posts.clear()
        // The next page comes from the new query: a new scroll listener follows its first load.
        scrollListener?.let { binding.nativeList.removeOnScrollListener(it) }
        firstLoading = true
        // For example, the query "a b" is encoded as "a%20b" and appended to the search URL. From
        // then on this value replaces options.endpoint for later loads.
        endpoint = SettingsUtils.getSearchUrl() + android.net.Uri.encode(query)
        loadPosts()
    }

    override fun onUserVisibleHint() {
        postsViewInit()
    }

    override fun lockUI() {
        canOpen = false
    }

    override fun unlockUI() {
        // Unlocking also stops the swipe-refresh spinner that the refresh gesture started, if the
        // view is still there: a next page can arrive after the user left.
        canOpen = true
        _binding?.swipeRefreshLayout?.isRefreshing = false
    }

    private fun postsViewInit() {
        // Favorites skip the network and are read from the database.
        if (options.type != NavigationType.FAVORITES) {
            loadPosts()
        } else {
            onFavoritesUpdated()
        }
    }

    private fun recyclerViewInit() {
        // Two columns when the is_dual resource is true, one otherwise.
        val isDual = AppResources.getBoolean(R.bool.is_dual)
        val itemDecor=DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        itemDecor.setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.post_items_divider)!!)
        adapter = ListPostsAdapter(context, posts, Glide.with(context))
        gridLayoutManager = CustomStaggeredGridLayoutManager(
            if (isDual) 2 else 1,
            StaggeredGridLayoutManager.VERTICAL
        )
        // Favorites come from the database, so pull-to-refresh is turned off for them.
        if (options.type == NavigationType.FAVORITES) {
            binding.swipeRefreshLayout.isEnabled = false
        } else {
            binding.swipeRefreshLayout.setOnRefreshListener(mRefreshListener)
        }
        binding.nativeList.addItemDecoration(itemDecor)
        binding.nativeList.setLayoutManager(gridLayoutManager)
        binding.nativeList.setItemViewCacheSize(5)
        // The touch listener is created once per fragment instance and reused on later calls.
        if (recyclerTouchListener == null) {
            recyclerTouchListener = ListPostItemTouchListener(activity)
                .apply {
                    setPostSelectedListener { position: Int ->
                        if (canOpen && adapter != null && position < adapter!!.itemCount) {
                            posts.getOrNull(position)?.let {
                                val opts = ArticleOptions(it.id, "")
                                ArticleActivity.startActivity(requireContext(), opts)
                                return@setPostSelectedListener true
                            }
                        }
                        false
                    }
                }
        }
        binding.nativeList.addOnItemTouchListener(recyclerTouchListener!!)
        binding.nativeList.adapter = adapter
    }

    private fun loadPosts() {
        // Blocks article opening for the length of the request. Each callback below unlocks it
        // again, as long as the view still exists.
        lockUI()
        PostsLoaderTask(object : PostsLoaderCallback {
            // An answer that comes after the view is gone (the user left) is dropped.
            override fun onLoadSuccessful(loadedPosts: List<PostListItem>) {
                if (_binding == null) return
                // Pages are appended. Callers that want a fresh list clear posts first, as
                // refreshPosts and onSearchQueryUpdated do.
                posts.addAll(loadedPosts)
                // Throws away recycled row views so that every row is bound again after the list
                // changes.
                binding.nativeList.recycledViewPool.clear()
                adapter?.notifyDataSetChanged()
                unlockUI()
                hideLoading()
                loadingError.hide()
                if (firstLoading) {
                    // The offset is the number of posts now held, for example 10 after a first
                    // page of 10 posts.
                    addScrollListener(posts.size)
                    firstLoading = false
                }
            }

            override fun onNoPosts() {
                if (_binding == null) return
                unlockUI()
                hideLoading()
                loadingError.show()
            }

            override fun onLoadFailed() {
                if (_binding == null) return
                unlockUI()
                hideLoading()
                loadingError.show()
            }
        }, endpoint ?: options.endpoint).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    private fun addScrollListener(offset: Int) {
        // Drop the listener from a previous load, if any, before adding a fresh one
        scrollListener?.let { binding.nativeList.removeOnScrollListener(it) }
        // The listener reports to this fragment as its UiLocker, uses binding.loadingMore and the
        // current endpoint, and appends each page it fetches to posts.
        scrollListener = ListPostRecyclerScrollListener(
            offset,
            gridLayoutManager,
            endpoint ?: options.endpoint,
            binding.loadingMore,
            this
        ) { newPosts: List<PostListItem> ->
            posts.addAll(newPosts)
            // The view may be gone by the time a page arrives, so the binding is read through
            // _binding here.
            _binding?.nativeList?.recycledViewPool?.clear()
            adapter?.notifyDataSetChanged()
        }
        binding.nativeList.addOnScrollListener(scrollListener!!)
    }

    private val mRefreshListener = SwipeRefreshLayout.OnRefreshListener {
        refreshPosts()
    }

    private fun refreshPosts() {
        // Resetting firstLoading makes the reload add a new scroll listener whose offset matches
        // the reloaded count.
        firstLoading = true
        loadingError.hide()
        showLoading()
        lockUI()
        posts.clear()
        loadPosts()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding makes the loader callbacks and unlockUI skip view work once the
        // view is destroyed.
        _binding = null
    }
}
