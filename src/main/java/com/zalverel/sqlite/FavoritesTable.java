/*
 * Keeps favorite post ids in TB_Favorite, one row per insertFav call, using the same open/close
 * pairing with the shared ZalverelDB connection. checkIfFavoriteInTable answers single-id lookups,
 * and getAllFav returns every stored id in cursor order. getAllFav returns null rather than an
 * empty list when there are no rows.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalverel.tools.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class FavoritesTable {

	static final String TABLE_FAVORITES = "TB_Favorite";

	static final String COL_ID_FAV = "id";
	static final String COL_ID_POST = "id_post";

	/**
	 * Position 1 because position 0 holds the autoincrement row id created by ZalverelDB.
	 */
	private static final int NUM_COL_ID_POST = 1;

	private SQLiteDatabase database;

	public void open() {
		database = ZalverelDB.getInstance().openDatabase();
	}

	public static void close() {
		ZalverelDB.getInstance().closeDatabase();
	}

	/**
	 * Does not check for duplicates; inserting the same post id twice stores two rows, and
	 * removeFav later deletes both.
	 */
	public void insertFav(int post_id) {
		ContentValues values = new ContentValues();
		values.put(COL_ID_POST, post_id);

		database.insert(TABLE_FAVORITES, null, values);
	}

	public void removeFav(int post_id) {
		database.delete(FavoritesTable.TABLE_FAVORITES, COL_ID_POST + " = " + post_id, null);
	}

	/**
	 * Returns null when the query throws IllegalStateException or when the table is empty.
	 */
	public List<Integer> getAllFav() {
		Cursor c;
		try {
			c = database.rawQuery("SELECT * FROM " + TABLE_FAVORITES + ";",
					null);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return null;
		}

		return cursorToObjects(c);
	}

	private static List<Integer> cursorToObjects(Cursor c) {
		if (c.isClosed() || c.getCount() == 0) {
			c.close();
			return null;
		}

		c.moveToFirst();

		List<Integer> favList = new ArrayList<Integer>();

		while (!c.isAfterLast()) {
			favList.add(c.getInt(FavoritesTable.NUM_COL_ID_POST));
			c.moveToNext();
		}
		c.close();

		return favList;
	}

	/**
	 * id_post must be non-null because toString is called on it; the method returns true when any
	 * row matches.
	 */
	public boolean checkIfFavoriteInTable(Integer id_post) {

		String query = "SELECT * FROM " + TABLE_FAVORITES + " WHERE "
				+ COL_ID_POST + " = " + id_post.toString() + ";";

		Cursor cursor = null;
		try {
			cursor = database.rawQuery(query, null);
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
