/*
 * Room database over the YimaEntity table. One lazily built instance per process is handed out
 * through the synchronized getInstance.
 */
package com.velmedex.dayima.db

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context

@Database(entities = [YimaEntity::class], version = 1, exportSchema = false)
abstract class MyDataBase : RoomDatabase() {

    abstract fun getYimaDao(): YimaDao

    companion object {

        private var sInstance: MyDataBase? = null

        @Synchronized
        fun getInstance(context: Context): MyDataBase {
            if (sInstance == null) {
                // Uses the application context, so the cached singleton never keeps a caller's
                // Activity alive.
                sInstance = Room.databaseBuilder(context.applicationContext, MyDataBase::class.java, "fover")
                        .build()
            }
            return sInstance!!
        }
    }
}
