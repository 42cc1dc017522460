/*
 * Room database for the users table, built once per process and handed out by getDatabase.
 */
package com.solvimex.dilo.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [UserEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun userDao(): UserDao

    companion object {
        private var instance: AppDatabase? = null

        @Synchronized
        fun getDatabase(context: Context) = instance
            ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "dilo_database").build()
                .also { instance = it }
    }
}
