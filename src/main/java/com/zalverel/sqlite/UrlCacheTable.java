/*
 * Caches text content per URL in one table, with a timestamp of when each row was written. open()
 * must be called first to take the shared handle from ZalverelDB. getContent returns the stored
 * text or null; when the lookup query throws, it runs the table-creation statement and, if that
 * succeeds, repeats the lookup. insertItemWithCheck deletes any row for the URL before inserting,
 * so a URL keeps only its latest content.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalverel.tools.Crashlytics;

import java.util.Date;

public class UrlCacheTable {
    static final String TABLE_URL_CACHE = "TB_UrlCache";
    static final String COL_ID = "id";
    static final String COL_URL = "url";
    static final String COL_CONTENT = "content";
    static final String COL_DATETIME = "timestamp";

    private SQLiteDatabase database;

    public void open() {
        database = ZalverelDB.getInstance().openDatabase();
    }

    public static void close() {
        ZalverelDB.getInstance().closeDatabase();
    }

    /**
     * Returns null when no row matches, and also when reading the row fails.
     */
    public String getContent(String url){
        String content = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM " + TABLE_URL_CACHE + " WHERE " + COL_URL + " = ?;", new String[]{url});
        } catch (Exception e) {
            e.printStackTrace();
            // On a query error the table is created and the lookup is run again; if it cannot be
            // created, the lookup would fail again, so null is returned.
            if (ZalverelDB.getInstance().safeExec(database, ZalverelDB.CREATE_TABLE_URL_CACHE)) {
                return getContent(url);
            }
            return content;
        }
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Looks the column up by name, so the result does not depend on column order.
                    content = cursor.getString(cursor.getColumnIndex(COL_CONTENT));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return content;
            }
            cursor.close();
        }
        return content;
    }

    /**
     * The delete and insert are separate statements with no transaction around them.
     */
    public void insertItemWithCheck(String url, String content) {
        if (checkIfInTable(url)) {
            removeItem(url);
        }
        insertItem(url, content);
    }

    private void insertItem(String url, String content) {
        Date curDate = new Date();
        ContentValues newValues = new ContentValues();
        newValues.put(COL_URL, url);
        newValues.put(COL_CONTENT, content);
        // Stored as Date.toString() text, which reads well but does not sort by time.
        newValues.put(COL_DATETIME, curDate.toString());
        database.insert(TABLE_URL_CACHE, null, newValues);
    }

    private void removeItem(String url) {
        String request = COL_URL + " = ?";
        database.delete(TABLE_URL_CACHE, request, new String[]{url});
    }

    /**
     * A failed query counts as not present, so insertItemWithCheck then inserts without deleting
     * first.
     */
    private boolean checkIfInTable(String url) {
        boolean exists = false;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM " + TABLE_URL_CACHE + " WHERE " + COL_URL + " = ?;", new String[]{url});
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        if(cursor != null) {
            if (cursor.getCount() > 0) {
                exists = true;
            }
            cursor.close();
        }
        return exists;
    }
}
