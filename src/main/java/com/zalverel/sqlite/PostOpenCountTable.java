/*
 * Records each post opening as a timestamped row and reports how many openings fall in the last 1,
 * 7 and 30 days. insertItem writes UTC text, and getOpenCount compares it with SQLite's
 * DATETIME('now', ...), which is also UTC. Because the text has a fixed width, string order
 * matches time order. If the count query fails, the table is created and the query is retried, and
 * zero counts are returned when creation fails.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PostOpenCountTable {

    static final String TABLE_POST_OPEN = "TB_Post_Open";
    static final String COL_ID = "id";
    static final String COL_ID_POST = "id_post";
    static final String COL_DATETIME = "timestamp";

    private SQLiteDatabase database;

    public void open() {
        database = ZalverelDB.getInstance().openDatabase();
    }

    public static void close() {
        ZalverelDB.getInstance().closeDatabase();
    }


    /**
     * The time is stored in UTC as SQLite DATETIME text ("yyyy-MM-dd HH:mm:ss"). getOpenCount
     * compares this text against SQLite DATETIME strings, so changing the stored format changes
     * which rows are counted.
     */
    public void insertItem(int id_post) {

        Date timestamp = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        ContentValues values = new ContentValues();
        values.put(COL_ID_POST, id_post);
        values.put(COL_DATETIME, format.format(timestamp));

        database.insert(TABLE_POST_OPEN, null, values);
    }


    /**
     * Example: an opening stored three days ago counts toward week and month but not day. The
     * windows overlap, so month is always at least week, and week at least day.
     */
    public PostCount getOpenCount() {
        Cursor cursor = null;

        try {
            // All three counts come from one row with columns named day, week and month, which the
            // reads below look up by name.
            cursor = database.rawQuery("SELECT\n" +
                    "(SELECT COUNT(*) FROM "+TABLE_POST_OPEN+" WHERE "+COL_DATETIME+" > DATETIME('now', '-1 day')) day,\n" +
                    "(SELECT COUNT(*) FROM "+TABLE_POST_OPEN+" WHERE "+COL_DATETIME+" > DATETIME('now', '-7 day')) week,\n" +
                    "(SELECT COUNT(*) FROM "+TABLE_POST_OPEN+" WHERE "+COL_DATETIME+" > DATETIME('now', '-30 day')) month;", null);

        } catch (Exception e) {
            e.printStackTrace();
            // Create the table if it is missing and retry; if it cannot be created, the query
            // would fail again, so zeros are returned.
            if (ZalverelDB.safeExec(database, ZalverelDB.CREATE_TABLE_POST_OPEN)) {
                // Recursion stops after one retry in practice, because a second CREATE fails once
                // the table exists, and the method then returns zeros.
                return getOpenCount();
            }
            return new PostCount();
        }
        // A null or empty cursor falls through to the all-zero result.
        if(cursor != null && cursor.getCount() > 0) {

            PostCount count = new PostCount();

            try {
                if (cursor.moveToFirst()) {
                    count.setDay(cursor.getInt(cursor.getColumnIndex("day")));
                    count.setWeek(cursor.getInt(cursor.getColumnIndex("week")));
                    count.setMonth(cursor.getInt(cursor.getColumnIndex("month")));
                }
            } catch (CursorIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            cursor.close();
            return count;

        } else if(cursor != null) {
            cursor.close();
        }

        return new PostCount();
    }






    /**
     * A non-static inner class, so creating one needs a PostOpenCountTable instance; all three
     * fields start at 0 and only this package can set them.
     */
    public class PostCount {
        private int day;
        private int week;
        private int month = 0;

        void setDay(int day) {
            this.day = day;
        }

        public int getDay() {
            return day;
        }

        void setWeek(int week) {
            this.week = week;
        }

        public int getWeek() {
            return week;
        }

        void setMonth(int month) {
            this.month = month;
        }

        public int getMonth() {
            return month;
        }
    }
}
