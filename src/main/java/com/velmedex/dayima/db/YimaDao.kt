/*
 * Room data-access interface for YimaEntity rows. Every query that returns a list sorts rows
 * newest startTime first.
 */
package com.velmedex.dayima.db

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

@Dao
interface YimaDao {
    /**
     * Uses Room's default conflict strategy, which aborts if the id already exists.
     */
    @Insert
    fun addRecord(record: YimaEntity)

    @Query("select * from yimaentity order by startTime DESC")
    fun getAllRecord(): List<YimaEntity>

    /**
     * Both bounds are inclusive.
     */
    @Query("select * from yimaentity where startTime >= :start and startTime<=:end order by startTime DESC")
    fun getRangeRecord(start: Long, end: Long): List<YimaEntity>

    /**
     * Returns every row that starts at or before time.
     */
    @Query("select * from yimaentity where startTime <=:time order by startTime DESC")
    fun getRecentRecord(time: Long): List<YimaEntity>

    @Delete
    fun delRecord(record: YimaEntity)

    /**
     * Returns a list holding at most one row. The list is empty when the table has no rows.
     */
    @Query("select * from yimaentity order by startTime DESC limit 1")
    fun getLatestRecord(): List<YimaEntity>

    @Update
    fun updateRecord(record: YimaEntity)
}
