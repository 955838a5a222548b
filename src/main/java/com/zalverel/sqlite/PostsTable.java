/*
 * Stores posts in a local table keyed by the server post id and reads them back as Post or
 * PostListItem objects. open() must run before any other instance method: it takes the handle from
 * ZalverelDB and reads the list format from PostSettings. insertPostWithCheck is the write path.
 * It checks for the id, inserts the full row if the post is new, and links the post to a category
 * through PostsEndpointTable, which opens and closes its own handle. Reads return null for both no
 * rows and logged errors, so callers cannot tell those apart.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalverel.config.PostSettings;
import com.zalverel.config.type.ListFormat;
import com.zalverel.models.Image;
import com.zalverel.models.Post;
import com.zalverel.models.PostListItem;
import com.zalverel.tools.Crashlytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PostsTable {
    static final String TABLE_POSTS = "TB_post";

    //  PRIVATE DB ID, SERVER ID
    static final String COL_ID = "id";
    static final String COL_ID_POST = "id_post";

    /**
     * These NUM_COL_ values are fixed column positions, not the order of the name constants above.
     * For example, PERMALINK is 5 while DATE is 6, and EXCERPT is 17.
     */
    public static final int NUM_COL_ID = 0;
    public static final int NUM_COL_ID_POST = 1;

    // NEW DATA
    static final String COL_TITLE = "title";
    static final String COL_CONTENT = "content";
    static final String COL_EXCERPT = "excerpt";
    static final String COL_AUTHOR = "author";
    static final String COL_PERMALINK = "permalink";
    static final String COL_DATE = "date";
    static final String COL_COMMENTS_COUNT = "comments_count";
	static final String COL_CUSTOM1 = "custom1";

    public static final int NUM_COL_TITLE = 2;
    public static final int NUM_COL_CONTENT = 3;
    public static final int NUM_COL_DATE = 6;
    public static final int NUM_COL_PERMALINK = 5;
    public static final int NUM_COL_COMMENTS_COUNT = 14;
    public static final int NUM_COL_EXCERPT = 17;

    // MEDIA
    static final String COL_IMAGES = "images";
    static final String COL_IMAGES_WIDTH = "imagesWidth";
    static final String COL_IMAGES_HEIGHT = "imagesHeight";
	static final String COL_VIDEOS = "videos";

    public static final int NUM_COL_IMAGES = 7;
    public static final int NUM_COL_IMAGES_WIDTH = 8;
    public static final int NUM_COL_IMAGES_HEIGHT = 9;

    //OTHER DATA
	static final String COL_CATEGORIES = "categories";
	static final String COL_STICKY = "sticky";
    public static final int NUM_COL_STICKY = 10;

    static final String COL_POST_TYPE = "post_type";
    public static final int NUM_COL_TYPE = 18;

    static final String COL_LAZY = "lazy";
	static final String COL_POST_DESCRIPTION = "post_description";

    public static final int NUM_COL_CUSTOM1 = 16;

    /**
     * Set in open() from the list format and read only in insertPost.
     */
    private boolean showExtended = false;


    private SQLiteDatabase database;
    private final Context context;

    public PostsTable(Context context) {
        this.context = context;
    }

    public void open() {
        database = ZalverelDB.getInstance().openDatabase();
        PostSettings postSettings = PostSettings.instance();
        showExtended = postSettings.format == ListFormat.EXTENDED;
    }

    public static void close() {
        ZalverelDB.getInstance().closeDatabase();
    }

    /**
     * Synchronized so the existence check and the insert cannot interleave for callers sharing
     * this instance. With a null categoryId the post is stored without a link. For a post already
     * present, only the link is added and its stored fields stay as they were.
     */
    public synchronized void insertPostWithCheck(Post post, String categoryId) {
        if ( checkIfInTable(post) ) {
            if (categoryId != null) linkPostToEndpoint(categoryId, post.getId());
        } else {
            insertPost(post, categoryId);
        }
    }

    /**
     * Builds one PostListItem per row from the partial column set that getFavoritePosts selects.
     * It returns null for zero rows and closes the cursor either way.
     */
    private static List<PostListItem> createPostListItems(Cursor c) {
        if(c.getCount() == 0) {
            c.close();
            return null;
        }
        c.moveToFirst();
        List<PostListItem> aList = new ArrayList<PostListItem>();
        while (!c.isAfterLast()) {
            aList.add(new PostListItem(c));
            c.moveToNext();
        }
        c.close();
        return aList;
    }

    /**
     * The ids are inlined into the SQL text rather than bound. Example: the list [3, 7] prints as
     * "[3, 7]", which becomes "3, 7" and gives IN (3, 7). The elements are Integers, so the text
     * holds only digits, commas, spaces and minus signs.
     */
    public List<PostListItem> getFavoritePosts(List<Integer> list_posts){
        String ids = removeBrackets(list_posts.toString());
        // GROUP BY id_post yields one row per post. Dates are stored as yyyy-MM-dd HH:mm:ss text,
        // so ordering the text descending puts the newest posts first.
        String request_text = "SELECT "+COL_ID_POST+", "+COL_TITLE+", "+COL_COMMENTS_COUNT+",  "+COL_CUSTOM1+", "+COL_EXCERPT+", "+COL_DATE+", "+COL_IMAGES+", "+COL_IMAGES_WIDTH+", "+COL_IMAGES_HEIGHT+", "+COL_STICKY+
                " FROM "+TABLE_POSTS+
                " WHERE "+COL_ID_POST+" IN ("+ids+") GROUP BY "+COL_ID_POST+" ORDER BY "+COL_DATE+" DESC;";
        try (Cursor cursor = database.rawQuery(request_text, null)) {
            return PostsTable.createPostListItems(cursor);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Package-private so that PostsEndpointTable can turn its joined rows into Post objects. Each
     * Post reads its own fields from the current cursor row.
     */
    static List<Post> cursorToObjects(Cursor c, Context context) {
        if(c.getCount() == 0) {
            c.close();
            return null;
        }
        c.moveToFirst();
        List<Post> aList = new ArrayList<>();
        while (!c.isAfterLast()) {
            aList.add(new Post(c, context));
            c.moveToNext();
        }
        c.close();
        return aList;
    }

    /**
     * Drops the first and last characters, which are the brackets of List.toString output.
     */
    private static String removeBrackets(String listText){
        return listText.substring(1, listText.length() - 1);
    }

    /**
     * True when any row already has this post's server id. A failed query counts as not present,
     * which leads to an insert.
     */
    private boolean checkIfInTable(Post item) {
        Cursor cursor = null;
        try {
            String request = "SELECT * FROM " + TABLE_POSTS + " WHERE " + COL_ID_POST + " = ?;";
            cursor = database.rawQuery(request, new String[]{String.valueOf(item.getId())});
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        if(cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        try {
            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * Deletes every post row. Links in the category join table are left as they are.
	 */
	public void clearTable() {
		try {
			database.delete(TABLE_POSTS, null, null);
		} catch (IllegalStateException e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}

    /**
     * Videos and categories are stored as empty text. Only the first image is kept, as a single
     * URL with its width and height, preferring the medium-large size and falling back to the
     * largest thumbnail.
     */
    private void insertPost(Post post, String categoryId) {
        // Создаем новую строку в виде объекта ContentValues
        ContentValues newValues = new ContentValues();
        newValues.put(COL_ID_POST, post.getId());
        newValues.put(COL_TITLE, post.getTitle());
        newValues.put(COL_CONTENT, post.getContent());
        newValues.put(COL_PERMALINK, post.getURL());
        newValues.put(COL_VIDEOS, "");
        newValues.put(COL_CATEGORIES, "");
        newValues.put(COL_COMMENTS_COUNT, post.getComments_count());
        newValues.put(COL_CUSTOM1, post.getCustom1());
        newValues.put(COL_EXCERPT, post.getExcerpt());
        newValues.put(COL_STICKY, post.sticky);
        newValues.put(COL_POST_TYPE, post.type);

        List<Image> list_images = post.getList_images();
        if (list_images != null && !list_images.isEmpty()) {
            Image imageStruct = list_images.get(0);
            if (imageStruct != null) {
                Image.ImageStructure image = null;
                if (showExtended) {
                    image = imageStruct.getMediumLarge();
                } else {
                    image = imageStruct.getMediumLarge();
                }
                if (image == null) {
                    image = imageStruct.getLargestThumb();
                }
                newValues.put(COL_IMAGES, image.url);
                newValues.put(COL_IMAGES_HEIGHT, image.height);
                newValues.put(COL_IMAGES_WIDTH, image.width);
            }
        }

        Date date = post.getDate();
        // This pattern makes text order match time order. A null date is stored as an empty
        // string, which sorts before every real date.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formatedDate = "";
        if (date != null) {
            formatedDate = format.format(date);
        }
        newValues.put(COL_DATE, formatedDate);

        // The link row is written before the post row. If the insert below fails, the link
        // remains.
        if (categoryId != null) {
            linkPostToEndpoint(categoryId, post.getId());
        }

        try {
            database.insert(TABLE_POSTS, null, newValues);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

	/**
	 * Each call opens and closes its own PostsEndpointTable handle through ZalverelDB.
	 */
	private void linkPostToEndpoint(String categoryId, int id) {
        PostsEndpointTable postsEndpointTable = new PostsEndpointTable(context);
        postsEndpointTable.open();
        postsEndpointTable.insertItem(categoryId, id);
        PostsEndpointTable.close();
	}

    /**
     * Reads the row with this server id into a Post. On any exception it closes the cursor and
     * returns null.
     */
    public Post getPostById(int post_id) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM " + TABLE_POSTS + " WHERE " + COL_ID_POST + " = ?;", new String[]{"" + post_id});
            cursor.moveToFirst();
            Post post = new Post(cursor, context);
            cursor.close();
            return post;
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    public void removePost(int post_id) {
        try {
            // post_id is an int, so concatenating it puts only a number into the where clause.
            database.delete(TABLE_POSTS, COL_ID_POST + " = " + post_id, null);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
}
