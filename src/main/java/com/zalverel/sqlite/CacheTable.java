/*
 * Caches content strings in TB_Cache, keyed by a numeric type (PageType or PostType) and an id.
 * Callers call open() to take a reference to the connection shared through ZalverelDB, then read
 * or write, then call the static close() to release that reference. insertItemWithCheck deletes
 * any rows matching the same type and id before inserting, so each write through it leaves one row
 * for that key. getContent returns null when no row matches or when the query fails.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalverel.tools.Crashlytics;

public class CacheTable {

    /**
     * Stored in the type column to separate page entries from post entries that share an id.
     */
    public static final int PageType = 1;
    public static final int PostType = 2;
    static final String TABLE_CACHE = "TB_Cache";

    static final String COL_ID = "id";
    static final String COL_ID_CACHE = "id_cache";
    static final String COL_CONTENT = "content";
    static final String COL_TYPE = "type";

    /**
     * Null until open() runs; every query method here needs it set.
     */
    private SQLiteDatabase database;

    /**
     * Each open() must be paired with one close(). All table objects share one reference-counted
     * connection from ZalverelDB.
     */
    public void open() {
        database = ZalverelDB.getInstance().openDatabase();
    }

    public static void close() {
        ZalverelDB.getInstance().closeDatabase();
    }

    /**
     * Reads only the first matching row; the result stays null when there is no row, when the
     * query throws (the error is logged), or when reading the column fails.
     */
    public String getContent(int type, int id) {
        String content = null;

        Cursor cursor = null;
        try {

            cursor = database.rawQuery("SELECT * FROM " + TABLE_CACHE + " WHERE " + COL_TYPE + " = ? AND " + COL_ID_CACHE + " = ?;", new String[]{String.valueOf(type), String.valueOf(id)});
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        if (cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    content = cursor.getString(cursor.getColumnIndex(CacheTable.COL_CONTENT));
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
     * Delete-then-insert rather than update: the new row gets a fresh autoincrement id, and any
     * duplicate rows for the key are cleared as well.
     */
    public void insertItemWithCheck(int type, int id, String content) {
        if (checkIfInTable(type, id)) {
            removeItem(type, id);
        }
        insertItem(type, id, content);
    }

    private void insertItem(int type, int id, String content) {
        ContentValues values = new ContentValues();
        values.put(COL_ID_CACHE, id);
        values.put(COL_CONTENT, content);
        values.put(COL_TYPE, type);

        database.insert(TABLE_CACHE, null, values);
    }

    private void removeItem(int type, int id) {
        // Deletes every row with this type and id, not just one.
        database.delete(CacheTable.TABLE_CACHE, COL_TYPE + " = ? AND " + COL_ID_CACHE + " = ?", new String[]{String.valueOf(type), String.valueOf(id)});
    }

    /**
     * True when at least one row matches; false when none match or the query throws.
     */
    private boolean checkIfInTable(int type, int id) {

        Cursor cursor = null;
        try {

            cursor = database.rawQuery("SELECT * FROM " + TABLE_CACHE + " WHERE " + COL_TYPE + " = ? AND " + COL_ID_CACHE + " = ?;", new String[]{String.valueOf(type), String.valueOf(id)});
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;

            }
            cursor.close();
        }

        return false;
    }
}
