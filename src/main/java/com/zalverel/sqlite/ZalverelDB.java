/*
 * Owns the app's single SQLite file, its schema creation and upgrades, and one reference-counted
 * connection shared by every table class. getInstance creates the helper lazily. openDatabase
 * opens the writable database only for the first reference, and closeDatabase closes it only when
 * the last reference is released, so each open must be balanced by exactly one close. onCreate and
 * clearDB build tables from the CREATE_ statements through safeExec, and onUpgrade applies schema
 * steps keyed by version.
 */
package com.zalverel.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalverel.application.BaseApplication;
import com.zalverel.tools.Crashlytics;

import java.util.concurrent.atomic.AtomicInteger;

public class ZalverelDB extends SQLiteOpenHelper {

    /**
     * Raising this triggers onUpgrade on existing installs; the version-14 step adds the post_type
     * column.
     */
    private static final int DB_VERSION = 14;
    private static final String DB_NAME = "zalverel.db";

    /**
     * Assigned once inside the synchronized getInstance methods; openDatabase reads it, so
     * getInstance must be called first.
     */
    private static volatile ZalverelDB sInstance;
    /**
     * One connection shared by all table objects, valid while mOpenCounter is above zero.
     */
    private static SQLiteDatabase mDatabase;
    private static final AtomicInteger mOpenCounter = new AtomicInteger();

    private ZalverelDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The first call wins: whichever getInstance runs first fixes the context, and later calls
     * return the same helper.
     */
    public static synchronized ZalverelDB getInstance() {
        if (sInstance == null) {
            sInstance = new ZalverelDB(BaseApplication.getContext());
        }
        return sInstance;
    }

    /**
     * Stores the application context rather than the passed one, so the long-lived helper holds no
     * shorter-lived component.
     */
    public static synchronized ZalverelDB getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ZalverelDB(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Example: the counter goes 0→1 and opens the database; 1→2 returns the same connection
     * without opening again.
     */
    synchronized static SQLiteDatabase openDatabase() {
        if(mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = sInstance.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * Example: the counter goes 2→1 and the connection stays open; 1→0 closes it.
     */
    synchronized static void closeDatabase() {
        if(mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mDatabase.close();
        }
    }

    /*POSTS*/
    private static final String CREATE_TABLE_POSTS = "CREATE TABLE TB_post (id INTEGER PRIMARY KEY AUTOINCREMENT, id_post INTEGER, title TEXT NOT NULL, content TEXT NOT NULL, author TEXT, permalink TEXT, date TEXT, images TEXT, imagesWidth INTEGER, imagesHeight INTEGER, sticky INTEGER, videos TEXT, post_description TEXT, categories TEXT, comments_count INTEGER, lazy TEXT, custom1 TEXT, excerpt TEXT, "
        + (colPostTypeSQL()) +");";

    /*PAGES*/
    private static final String CREATE_TABLE_PAGES = "CREATE TABLE " + PagesTable.TABLE_PAGES + " ("
            + PagesTable.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + PagesTable.COL_ID_PAGE + " INTEGER, "
            + PagesTable.COL_LINK + " TEXT, "
            + PagesTable.COL_ML_LINK + " TEXT, "
            + PagesTable.COL_TITLE + " TEXT NOT NULL, "
            + PagesTable.COL_ML_IMAGE_URL + " TEXT,"
            + PagesTable.COL_CHILDREN + " TEXT,"
            + PagesTable.COL_LIST_TYPE + " TEXT); ";

    /*CACHE*/
    private static final String CREATE_TABLE_CACHE = "CREATE TABLE " + CacheTable.TABLE_CACHE + " ("
            + CacheTable.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + CacheTable.COL_ID_CACHE + " INTEGER, "
            + CacheTable.COL_CONTENT + " TEXT, "
            + CacheTable.COL_TYPE + " INTEGER );";




    /**
     * Package-visible like CREATE_TABLE_POST_OPEN; it is run by onCreate and clearDB.
     */
    static final String CREATE_TABLE_URL_CACHE = "CREATE TABLE TB_UrlCache (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, content INTEGER, timestamp TEXT);";


    /**
     * Package-visible so PostOpenCountTable can create its table when its count query fails.
     */
    static final String CREATE_TABLE_POST_OPEN = "CREATE TABLE " + PostOpenCountTable.TABLE_POST_OPEN + " ("
            + PostOpenCountTable.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + PostOpenCountTable.COL_ID_POST + " INTEGER, "
            + PostOpenCountTable.COL_DATETIME + " TEXT);";



    /**
     * id_post is NOT NULL, so inserting a favorite without a post id fails.
     */
    private static final String CREATE_TABLE_FAVORITES = "CREATE TABLE " + FavoritesTable.TABLE_FAVORITES + " ("
            + FavoritesTable.COL_ID_FAV + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + FavoritesTable.COL_ID_POST + " INTEGER NOT NULL);";



    private static final String CREATE_TABLE_POST_CATEGORIES = "CREATE TABLE TB_Post_Category (_id INTEGER PRIMARY KEY AUTOINCREMENT, category_slug TEXT, post_id INTEGER); ";

    /**
     * Each statement goes through safeExec, so one failing CREATE is logged and the remaining
     * tables are still created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        safeExec(db, CREATE_TABLE_FAVORITES);
        safeExec(db, CREATE_TABLE_POSTS);
        safeExec(db, CREATE_TABLE_PAGES);
        safeExec(db, CREATE_TABLE_CACHE);
        safeExec(db, CREATE_TABLE_URL_CACHE);
        safeExec(db, CREATE_TABLE_POST_OPEN);
        safeExec(db, CREATE_TABLE_POST_CATEGORIES);
    }

    /**
     * IF EXISTS makes dropping a missing table a no-op instead of an error.
     */
    private static void removeTable(SQLiteDatabase db, String table_name) {
        safeExec(db, "DROP TABLE  IF EXISTS " + table_name + ";");
    }

    /**
     * Errors are logged to Crashlytics and swallowed; the result tells whether the statement ran.
     */
    static boolean safeExec(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
            return true;
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Example: upgrading from version 13 adds post_type to TB_post; from 14 onward nothing runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 14) {
            upgradeVersion14(db);
        }
    }

    /**
     * Uses the counted open/close pair, so connections held by other open table objects stay valid
     * while tables are dropped and recreated.
     */
    public static void clearDB() {
        SQLiteDatabase db = openDatabase();

        removeTable(db, FavoritesTable.TABLE_FAVORITES);
        removeTable(db, PostsTable.TABLE_POSTS);
        removeTable(db, PagesTable.TABLE_PAGES);
        removeTable(db, CacheTable.TABLE_CACHE);
        removeTable(db, UrlCacheTable.TABLE_URL_CACHE);
        removeTable(db, PostOpenCountTable.TABLE_POST_OPEN);
        removeTable(db, PostsEndpointTable.TABLE_POSTS_ENDPOINTS);

        // Recreates the dropped tables with the same statements onCreate uses, leaving them empty.
        safeExec(db, CREATE_TABLE_FAVORITES);
        safeExec(db, CREATE_TABLE_POSTS);
        safeExec(db, CREATE_TABLE_PAGES);
        safeExec(db, CREATE_TABLE_CACHE);
        safeExec(db, CREATE_TABLE_URL_CACHE);
        safeExec(db, CREATE_TABLE_POST_OPEN);
        safeExec(db, CREATE_TABLE_POST_CATEGORIES);
        closeDatabase();
    }

    /**
     * Calls execSQL directly rather than safeExec, so a failure here propagates out of onUpgrade.
     */
    private static void upgradeVersion14(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE TB_post ADD COLUMN " + colPostTypeSQL());
    }

    /**
     * Shared by CREATE_TABLE_POSTS and the version-14 upgrade, so new and upgraded databases get
     * the same column definition.
     */
    private static String colPostTypeSQL() {
        return "post_type TEXT ";
    }
}
