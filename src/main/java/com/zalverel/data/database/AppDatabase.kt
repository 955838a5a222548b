package com.zalverel.data.database

import android.content.Context
import com.zalverel.sqlite.ZalverelDB

/**
 * The app's local database: one shared SQLite helper over the tables of com.zalverel.sqlite.
 */
class AppDatabase private constructor(val helper: ZalverelDB) {

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                instance ?: AppDatabase(ZalverelDB.getInstance(context)).also { instance = it }
            }
    }
}
