/*
 * Generates calendar data for the given time range on CommonPool, then redraws the view once that
 * work completes.
 */
package com.velmedex.dayima.fragment

import com.velmedex.dayima.view.canlendar.CalendarSView
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.async
import org.joda.time.DateTime

suspend fun generateCalendarTask(fragment: CalendarFragment, startTime: Long,
                                 endTime: Long, view: CalendarSView, time: DateTime) {
    //region 处理数据
    val job = async(CommonPool) {

        fragment.generateCalendar(startTime, endTime, view, time)
    }
    //endregion

    job.await()
    // Runs in the caller's context only after await returns, so drawing sees finished data.
    view.invalidate()
}
