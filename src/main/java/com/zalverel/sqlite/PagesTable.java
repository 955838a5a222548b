/*
 * Stores Page objects in TB_Page, grouped by a list_type string, and rebuilds them through Page's
 * Cursor constructor. Callers pair open() and the static close() around use of the shared
 * ZalverelDB connection. Rows are only appended or fully cleared, so a caller refreshing a list
 * empties the table with clearTable before inserting again. The list readers return null for no
 * rows, and checkIfHasData gives a count used to tell whether a type is already cached.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalverel.models.Page;

import java.util.ArrayList;
import java.util.List;

public class PagesTable {


    static final String TABLE_PAGES = "TB_Page";

    static final String COL_ID = "id";
    static final String COL_ID_PAGE = "id_page";
    static final String COL_LINK = "link";
    static final String COL_ML_LINK = "ml_link";
    static final String COL_TITLE = "title";
    static final String COL_ML_IMAGE_URL = "ml_image_url";
    static final String COL_CHILDREN = "children";
    static final String COL_LIST_TYPE = "list_type";


    /**
     * These positions follow the column order in ZalverelDB's CREATE_TABLE_PAGES; reordering
     * either one breaks reads by position.
     */
    public static final int NUM_COL_ID = 0;
    public static final int NUM_COL_ID_PAGE = 1;
    public static final int NUM_COL_LINK = 2;
    public static final int NUM_COL_ML_LINK = 3;
    public static final int NUM_COL_TITLE = 4;
    public static final int NUM_COL_ML_IMAGE_URL = 5;
    public static final int NUM_COL_CHILDREN = 6;
    public static final int NUM_COL_LIST_TYPE = 7;

    private SQLiteDatabase database;

    public void open() {
        database = ZalverelDB.getInstance().openDatabase();
    }

    public static void close() {
        ZalverelDB.getInstance().closeDatabase();
    }

    /**
     * Each call appends a row with a new autoincrement id, even if the same page id is already
     * stored; children are kept as their JSON text.
     */
    public void insertItem (Page pageObj) {
        ContentValues values = new ContentValues();
        values.put(COL_ID_PAGE, pageObj.getId());
        values.put(COL_LINK, pageObj.getLink());
        values.put(COL_ML_LINK, pageObj.getMl_link());
        values.put(COL_TITLE, pageObj.getTitle());
        values.put(COL_ML_IMAGE_URL, pageObj.getMl_image_url());
        values.put(COL_LIST_TYPE, pageObj.getList_type());
        values.put(COL_CHILDREN, pageObj.getChildren_json());

        database.insert(TABLE_PAGES, null, values);
    }

    /**
     * String.valueOf on a null type yields the text "null", which matches only rows whose
     * list_type is literally that word.
     */
    public List<Page> getByType(String type) {
        String query = "SELECT * FROM " + TABLE_PAGES + " WHERE " + COL_LIST_TYPE + " = ?;";
        Cursor c = database.rawQuery(query, new String[]{String.valueOf(type)});
        return cursorToObjects(c);
    }

    public List<Page> getAll() {
        Cursor c = database.rawQuery("SELECT * FROM " + PagesTable.TABLE_PAGES + ";", null);
        return cursorToObjects(c);
    }

    public Page getById(int id_page) {
        Page pageObj = null;

        // The id is quoted, but the INTEGER affinity of id_page converts '5' to 5 before
        // comparing, so it still matches.
        String query = "SELECT * FROM " + PagesTable.TABLE_PAGES + " WHERE " + COL_ID_PAGE + " = '" + id_page + "';";
        Cursor cursor = database.rawQuery(query, null);

        if (cursor == null ) {
            return  null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        // When several rows share the page id, only the first one is returned.
        cursor.moveToFirst();

        pageObj = new Page(cursor);
        cursor.close();
        return pageObj;
    }

    /**
     * Returns null for zero rows; the cursor is closed on both paths.
     */
    private static List<Page> cursorToObjects(Cursor c) {
        if (c.getCount() == 0) {
            c.close();
            return null;
        }

        c.moveToFirst();
        List<Page> pageModelList = new ArrayList<Page>();

        while (!c.isAfterLast()) {
            pageModelList.add( new Page(c) );
            c.moveToNext();
        }
        c.close();

        return pageModelList;
    }

    /**
     * Returns the row count rather than a boolean; 0 means nothing is stored for that type.
     */
    public int checkIfHasData(String type) {

        String query = "SELECT COUNT(*) FROM " + PagesTable.TABLE_PAGES + " WHERE " + COL_LIST_TYPE + " = ?;";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(type)});

        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        return count;
    }

    /**
     * Removes every row but keeps the table.
     */
    public void clearTable() {
        database.delete(TABLE_PAGES, null, null);
    }

}
