/*
 * Holds the Room database for the messages table and hands out one cached instance, built on the
 * first getAppDatabase call. destroyAppDatabase drops that cache so the next call builds a new
 * instance.
 */
package com.velsavan.shop.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.velsavan.shop.db.messages.Message
import com.velsavan.shop.db.messages.MessageDao

@Database(entities = [Message::class], version = 1)
abstract class AppDatabase : RoomDatabase() {

    abstract fun messageDao() : MessageDao

    companion object {

        private var instance: AppDatabase? = null

        @JvmStatic
        fun getAppDatabase(context: Context): AppDatabase {
            if (instance == null) {
                // The application context keeps the cached instance from holding an Activity; the
                // name "velsavan_shopV1" picks the database file.
                instance = Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "velsavan_shopV1")
                    .allowMainThreadQueries()
                    .build()
            }
            return instance!!
        }

        @JvmStatic
        fun destroyAppDatabase() {
            // Clears only the cached reference, so the next getAppDatabase call builds a fresh
            // instance.
            this.instance = null
        }
    }
}
