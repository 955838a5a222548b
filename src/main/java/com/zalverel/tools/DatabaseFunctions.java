package com.zalverel.tools;

import android.content.Context;

import com.zalverel.application.BaseApplication;
import com.zalverel.data.database.entity.PostEntity;
import com.zalverel.models.Page;
import com.zalverel.models.Post;
import com.zalverel.models.PostListItem;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.sqlite.CacheTable;
import com.zalverel.sqlite.FavoritesTable;
import com.zalverel.sqlite.PostOpenCountTable;
import com.zalverel.sqlite.PostsEndpointTable;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.sqlite.UrlCacheTable;
import com.zalverel.utils.SettingsUtils;

import java.util.List;

/**
 * Static helpers that open a table, run one operation and close it again. Close is called on the
 * table class, not on the instance.
 */
public class DatabaseFunctions {

    /**
     * Stores posts list from specific endpoint.
     *
     * @param list_posts
     * @param the_url
     */
    public static void storePostInDb(List<Post> list_posts, String the_url)
    {
        // A null or empty list does nothing and never opens the table.
        if ((list_posts != null) && (list_posts.size() > 0))
        {
            PostsTable table_posts = new PostsTable(BaseApplication.getContext());
            table_posts.open();
            for(Post p: list_posts)
            {
                // Every post is stored under the same endpoint url.
                table_posts.insertPostWithCheck(p, the_url);
            }
            PostsTable.close();
        }
    }

    /**
     * Stores single post in PostsTable.
     * @param the_post
     * @param url
     */
    public static void storePostInDb(Post the_post,String url)
    {
        // A null post is ignored without opening the table.
        if(the_post != null) {
            PostsTable table_posts = new PostsTable(BaseApplication.getContext());
            table_posts.open();
            table_posts.insertPostWithCheck(the_post, url);
            PostsTable.close();
        }
    }

    /**
     * Returns a list of posts from specific endpoint.
     *
     * @param the_url
     * @param offset
     * @return
     */
    public static List<Post> getPostsFromDb(String the_url, Integer offset) {
        List<Post> list_posts;

        PostsEndpointTable table_posts = new PostsEndpointTable(BaseApplication.getContext());
        table_posts.open();
        list_posts = table_posts.getPostsForEndpoint(the_url, offset);
        PostsEndpointTable.close();
        return list_posts;
    }

    /**
     * Returns a list of posts from specific endpoint.
     *
     * @param the_url
     * @return
     */
    public static List<Post> getPostsFromDb(String the_url) {
        List<Post> list_posts;

        PostsEndpointTable table_posts = new PostsEndpointTable(BaseApplication.getContext());
        table_posts.open();
        list_posts = table_posts.getPostsForEndpoint(the_url);
        PostsEndpointTable.close();
        return list_posts;
    }

    /**
     * Package-private, so only classes in com.zalverel.tools can clear the posts table.
     */
    static void clearPostsFromDb(Context context) {
        PostsTable table_posts = new PostsTable(context);
        table_posts.open();
        table_posts.clearTable();
        PostsTable.close();
    }

    /**
     * Stores cached page.
     *
     * @param the_page_id
     * @param the_cont
     */
    private static void storeCacheInDb(final int the_page_id, final String the_cont)
    {
        // The write runs on its own thread, so getPageContent returns before the cache row exists.
        // Exceptions are printed and not passed to the caller.
        Thread t = new Thread (){
            @Override
            public void run() {
                try
                {
                    CacheTable table_cache = new CacheTable();
                    table_cache.open();
                    // The key 1 must match the one used by the read in getPageContent, or cached
                    // pages are never found.
                    table_cache.insertItemWithCheck(1, the_page_id, the_cont);
                    CacheTable.close();
                }
                catch(Exception err)
                {
                    err.printStackTrace();
                }
            }
        };
        t.start();
    }


    /**
     * Stores cached custom link content.
     *
     * @param the_url
     * @param the_cont
     */
    private static void storeUrlCacheInDb(final String the_url, final String the_cont)
    {
        // Runs off the calling thread; failures are only printed.
        Thread t = new Thread (){
            @Override
            public void run() {
                try
                {
                    UrlCacheTable table_url = new UrlCacheTable();
                    table_url.open();
                    table_url.insertItemWithCheck(the_url, the_cont);
                    UrlCacheTable.close();
                }
                catch(Exception err)
                {
                    err.printStackTrace();
                }
            }
        };
        t.start();
    }


    /**
     * Stores an opened post.
     *
     * @param the_post_id
     */
    private static void storePostOpenInDb(final int the_post_id)
    {
        // Runs on a new thread; a failed insert is printed and otherwise lost.
        Thread t = new Thread (){
            @Override
            public void run() {
                try
                {
                    PostOpenCountTable postOpenCountTable = new PostOpenCountTable();
                    postOpenCountTable.open();
                    postOpenCountTable.insertItem(the_post_id);
                    PostOpenCountTable.close();
                }
                catch(Exception err)
                {
                    err.printStackTrace();
                }
            }
        };
        t.start();
    }

    /**
     * Returns the post with defined id.
     *
     * @param the_post_id
     * @return
     */
    public static Post getPostFromDb(int the_post_id)
    {
        Post singlePost = null;
        PostsTable table_posts = new PostsTable(BaseApplication.getContext());
        table_posts.open();
        singlePost = table_posts.getPostById(the_post_id);
        PostsTable.close();
        return singlePost;
    }

    /**
     * Returns page content, downloads content if internet conection is available. Returns cached
     * page otherwise.
     *
     * @param the_page
     * @param the_url
     * @return
     */
    public static String getPageContent(Page the_page, String the_url)
    {
        CacheTable table_cache;
        String content = "";
        // Online, the network result is returned even when it is null. The cache is only read when
        // offline, so a failed download never falls back to it.
        if (CommonFunctions.hasInternet() == true)
        {
            content = new ZalverelAPI().getUrlContent(the_url);
            // Only non-null content is cached.
            if (content != null)
                storeCacheInDb(the_page.id, content);
        }
        else
        {
            table_cache = new CacheTable();
            table_cache.open();
            content = table_cache.getContent(1, the_page.id);
            CacheTable.close();
        }
        return content;
    }

    /**
     * Returns custom link content, downloads content if internet conection is available. Returns cached
     * content otherwise.
     *
     * @param the_page_url
     * @return
     */
    public static String getCustomLinkContent(String the_page_url)
    {
        String content = "";
        UrlCacheTable table_url;

        // A null url throws here and is caught, so null and urls containing "piano" both return an
        // empty string without touching the network or cache.
        try
        {
            if (the_page_url.contains("piano"))
                return content;
        }
        catch (NullPointerException e)
        {
            return content;
        }

        // Online results are returned as they are; the cache is read when offline or when the
        // download fails (the web lists fall back to it after a load error).
        if (CommonFunctions.hasInternet() == true)
        {
            content = new ZalverelAPI().getUrlContent(the_page_url);
            if (content != null)
                storeUrlCacheInDb(the_page_url, content);
        }
        if (content == null || content.isEmpty())
        {
            table_url = new UrlCacheTable();
            table_url.open();
            content = table_url.getContent(the_page_url);
            UrlCacheTable.close();
        }
        return content;
    }

    /**
     * Adds the post to favorites or removes it from them, and stores the post.
     *
     * @param context
     * @param the_post
     * @param is_fav
     */
    public static void addFavoritePost(Context context, Post the_post, Boolean is_fav)
    {
        FavoritesTable table_fav;

        // A true is_fav removes the id and anything else inserts it. In both cases the post itself
        // is stored again, with a null endpoint url.
        if (the_post != null)
        {
            table_fav = new FavoritesTable();
            if (is_fav == true)
            {
                table_fav.open();
                table_fav.removeFav(the_post.getId());
                FavoritesTable.close();
            }
            else
            {
                table_fav.open();
                table_fav.insertFav(the_post.getId());
                FavoritesTable.close();
            }
            PostsTable postsTable = new PostsTable(context);
            postsTable.open();
            postsTable.insertPostWithCheck(the_post, null);
            PostsTable.close();
        }
    }

    /**
     * Adds the post id to favorites or removes it from them.
     *
     * @param the_post_id
     * @param is_fav
     */
    public static void addFavoritePost(int the_post_id, Boolean is_fav)
    {
        FavoritesTable table_fav;

        table_fav = new FavoritesTable();
        // Same rule as the Post overload, but the post row is not stored. A null is_fav throws
        // when it is unboxed.
        if (is_fav == true)
        {
            table_fav.open();
            table_fav.removeFav(the_post_id);
            FavoritesTable.close();
        }
        else
        {
            table_fav.open();
            table_fav.insertFav(the_post_id);
            FavoritesTable.close();
        }
    }

    /**
     * Returns true if search post is added to favorites.
     *
     * @param post_id
     * @return
     */
    public static boolean isPostInFavorites(int post_id)
    {
        FavoritesTable table_fav;

        table_fav = new FavoritesTable();
        table_fav.open();
        boolean ret = table_fav.checkIfFavoriteInTable(post_id);
        FavoritesTable.close();
        return ret;
    }

    /**
     * Returns the favorite posts.
     *
     * @param context
     * @return
     */
    public static List<PostListItem> getFavorites(Context context)
    {
        List<Integer> favorites_array;
        List<PostListItem> posts_ret = null;
        FavoritesTable table_fav = new FavoritesTable();
        table_fav.open();

        // The posts table is only queried when the id list is not null.
        favorites_array = table_fav.getAllFav();
        if (favorites_array != null)
        {
            PostsTable postsTable = new PostsTable(context);
            postsTable.open();
            posts_ret = postsTable.getFavoritePosts(favorites_array);
            PostsTable.close();
        }
        FavoritesTable.close();
        return posts_ret;
    }

    /**
     * Returns all favorites.
     *
     * @return
     */
    public static List<Integer> getFavoritesIds()
    {
        FavoritesTable table_fav = new FavoritesTable();
        table_fav.open();
        List<Integer> favs = table_fav.getAllFav();
        FavoritesTable.close();
        return favs;
    }

    /**
     * Returns true if user added items to favorites.
     *
     * @return
     */
    public static boolean isFavoritesAvailable()
    {
        List<Integer> favorites_array = DatabaseFunctions.getFavoritesIds();
        return ((favorites_array != null) && (favorites_array.size() > 0));
    }

    /**
     *  Returns favorites url.
     * @return
     */
    public static String getFavoritesUrl()
    {
        // Ids are appended with a trailing comma. For example, ids 3 and 7 give base + "3,7,". No
        // favorites gives base + "-1".
        StringBuilder builder = new StringBuilder();
        builder.append(SettingsUtils.getFavoritesUrl());

        List<Integer> favorites_array = DatabaseFunctions.getFavoritesIds();
        if ((favorites_array != null) && (favorites_array.size() > 0))
        {
            for (Integer i: favorites_array)
                builder.append(i).append(",");
        }
        else
        {
            builder.append("-1");
        }

        return builder.toString();
    }

    /**
     * Stores opened post in database.
     *
     * @param the_post
     */
    public static void addPostOpenCount(PostEntity the_post)
    {
        // The post id is read on the calling thread, so a null post throws here, not in the
        // background thread.
        storePostOpenInDb(the_post.getPostId());
    }

    /**
     * Returns the count of opened posts.
     *
     * @return
     */
    public static PostOpenCountTable.PostCount getPostOpenCount()
    {
        PostOpenCountTable postOpenCountTable = new PostOpenCountTable();
        postOpenCountTable.open();
        PostOpenCountTable.PostCount postCount = postOpenCountTable.getOpenCount();
        PostOpenCountTable.close();
        return postCount;
    }
}
