/*
 * Stores links between server post IDs and category slugs in a join table, and reads posts back
 * through those links. open() must be called before any query, because it takes the database
 * handle from the shared ZalverelDB; the static close() releases it through the same singleton.
 * insertItem queries for the pair first, so each slug and post pair is normally stored once. The
 * getPostsForEndpoint methods join to the posts table and hand the rows to
 * PostsTable.cursorToObjects, which builds the Post objects. Failures are logged and turned into
 * false, null or a skipped insert.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalverel.models.Post;
import com.zalverel.models.PostCategory;
import com.zalverel.tools.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class PostsEndpointTable {

    static final String TABLE_POSTS_ENDPOINTS = "TB_Post_Category";
    static final String COL_ID = "_id";
    static final String COL_POST_ID = "post_id";
    static final String COL_CATEGORY_ENDPOINT = "category_slug";

    public static final int NUM_CATEGORY_ENDPOINT = 1;

    /**
     * Null until open() runs; every query method uses it directly.
     */
    private SQLiteDatabase database;

    /**
     * Passed on to the Post constructor when joined rows are turned into posts.
     */
    private final Context context;

    public PostsEndpointTable (Context context) {
        this.context = context;
    }

    public void open() {
        database = ZalverelDB.getInstance().openDatabase();
    }

    public static void close() {
        ZalverelDB.getInstance().closeDatabase();
    }

    /**
     * A failing insert is logged and dropped, so the caller gets no signal either way.
     */
    void insertItem(String endpointSlug, int post_id) {
        if (!checkIfInTable(endpointSlug, post_id)) {
            // Создаем новую строку в виде объекта ContentValues
            ContentValues newValues = new ContentValues();
            newValues.put(COL_CATEGORY_ENDPOINT, endpointSlug);
            newValues.put(COL_POST_ID, post_id);

            try {
                database.insert(TABLE_POSTS_ENDPOINTS, null, newValues);
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when the query itself fails, so insertItem then tries the insert anyway.
     */
    private boolean checkIfInTable(String endpointSlug, int post_id) {
        boolean exists = false;
        Cursor cursor = null;
        try {
            String request = "SELECT * FROM " + TABLE_POSTS_ENDPOINTS + " WHERE " + COL_POST_ID + " = ? AND " + COL_CATEGORY_ENDPOINT + " = ?;";
            // String.valueOf on a String argument picks valueOf(Object), so a null slug becomes
            // the text "null" and is compared as such.
            cursor = database.rawQuery(request, new String[]{String.valueOf(post_id), String.valueOf(endpointSlug)});
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        if(cursor != null) {
            try {
                exists = cursor.getCount() > 0;
                cursor.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
        return exists;
    }

    /**
     * Returns null both when the post has no link rows and when the query fails. Otherwise it
     * returns one PostCategory per row. cursorToObjects closes the cursor, and the
     * try-with-resources block closes it again.
     */
    public List<PostCategory> getForPostId(int id_post){
        try (Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_POSTS_ENDPOINTS + " WHERE " + COL_POST_ID + " = ?;", new String[]{"" + id_post})) {
            return cursorToObjects(cursor);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns at most 15 posts, ordered by local row id. Example: offset 30 skips the first 30
     * matching rows and returns rows 31 to 45. An empty page comes back as null, not as an empty
     * list.
     */
    public List<Post> getPostsForEndpoint(String endpointSlug, Integer offset){
        Cursor cursor = null;
        try {
            int off = 0;
            if ( offset != null ) {
                off = offset.intValue();
            }
            // A null or empty slug pages through the whole posts table without the join.
            if (endpointSlug == null || endpointSlug.isEmpty()) {
                cursor = database.rawQuery("SELECT DISTINCT * FROM " + PostsTable.TABLE_POSTS + " ORDER BY " + PostsTable.COL_ID + " ASC LIMIT 15 OFFSET ?;", new String[]{String.valueOf(off)});
            } else {
                // The inner join keeps only posts that have a link row for this slug. DISTINCT
                // collapses a post row that matches more than one link row.
                cursor = database.rawQuery("SELECT DISTINCT " + PostsTable.TABLE_POSTS + ".* FROM " + TABLE_POSTS_ENDPOINTS + " INNER JOIN " + PostsTable.TABLE_POSTS + " ON " + PostsTable.TABLE_POSTS + "." + PostsTable.COL_ID_POST + " = " + TABLE_POSTS_ENDPOINTS + "." + COL_POST_ID + " WHERE " + TABLE_POSTS_ENDPOINTS + "." + COL_CATEGORY_ENDPOINT + " = ? ORDER BY " + PostsTable.TABLE_POSTS + "." + PostsTable.COL_ID + " ASC LIMIT 15 OFFSET ?;", new String[]{endpointSlug, String.valueOf(off)});
            }
            return PostsTable.cursorToObjects(cursor, context);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Works like the paged overload but returns every matching post at once.
     */
    public List<Post> getPostsForEndpoint(String endpointSlug){
        Cursor cursor = null;
        try {
            if (endpointSlug == null || endpointSlug.isEmpty()) {
                cursor = database.rawQuery("SELECT DISTINCT * FROM " + PostsTable.TABLE_POSTS + ";", new String[]{});
            } else {
                cursor = database.rawQuery("SELECT DISTINCT " + PostsTable.TABLE_POSTS + ".* FROM " + TABLE_POSTS_ENDPOINTS + " INNER JOIN " + PostsTable.TABLE_POSTS + " ON " + PostsTable.TABLE_POSTS + "." + PostsTable.COL_ID_POST + " = " + TABLE_POSTS_ENDPOINTS + "." + COL_POST_ID + " WHERE " + TABLE_POSTS_ENDPOINTS + "." + COL_CATEGORY_ENDPOINT + " = ?;", new String[]{endpointSlug});
            }
            return PostsTable.cursorToObjects(cursor, context);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Gives null instead of an empty list for zero rows, and closes the cursor on both paths.
     */
    private static List<PostCategory> cursorToObjects(Cursor c) {
        if(c.getCount() == 0) {
            c.close();
            return null;
        }
        c.moveToFirst();
        List<PostCategory> aList = new ArrayList<PostCategory>();
        while (!c.isAfterLast()) {
            aList.add(new PostCategory(c));
            c.moveToNext();
        }
        c.close();
        return aList;
    }

}
