/*
 * Fills a CalendarSView with period days and ovulation days for the month given by date, and
 * returns the same view. When the database has records between startTime and endTime, the markings
 * come from the first of those records, using its start, duration and interval. Otherwise they are
 * projected from the first recent record before startTime, using durations and intervals averaged
 * over all records. If neither query finds anything, only the date is set.
 */
package com.velmedex.dayima.fragment

import com.velmedex.dayima.app.MyApplication
import com.velmedex.dayima.db.MyDataBase
import com.velmedex.dayima.db.YimaEntity
import com.velmedex.dayima.view.canlendar.CalendarSView

import java.util.LinkedList

import org.joda.time.DateTime

fun CalendarFragment.generateCalendar(startTime: Long, endTime: Long, mView: CalendarSView, date: DateTime): CalendarSView {
    // Only rangeRecord[0] is used below. Every duration and interval read here must be non-null,
    // or `!!` throws.
    val rangeRecord: List<YimaEntity> = MyDataBase.getInstance(MyApplication.instance!!.applicationContext).getYimaDao().getRangeRecord(startTime, endTime)
    if (rangeRecord.isNotEmpty()) {
        mView.setDate(date)
        val ylist: MutableList<Int> = findYima(DateTime(rangeRecord[0].startTime), date.year, date.monthOfYear, LinkedList(), 0, rangeRecord[0].duration!!)
        // The ovulation anchor is start + duration + 7 days. For a start of June 1 with duration
        // 5, that is June 13. checkDateInMonth decides which anchor findOvulation gets.
        val checkDate: Boolean = checkDateInMonth(DateTime(rangeRecord[0].startTime).plusDays(rangeRecord[0].duration!! + 7), date.year, date.monthOfYear)
        if (checkDate) {
            var ovList: LinkedList<Int> = findOvulation(DateTime(rangeRecord[0].startTime).plusDays(rangeRecord[0].duration!! + 7), date.year, date.monthOfYear, LinkedList(), 0)
            ovList = findPreOvulation(date.year, date.monthOfYear, ovList, rangeRecord[0].interval!!)
            ovList = findEndOvulation(date.year, date.monthOfYear, ovList, rangeRecord[0].interval!!)
            mView.setOvulationDays(ovList)
        } else {
            // The alternative anchor is one month earlier, plus duration + 7, plus 4 more days.
            // For June 1 and duration 5, that is May 1 + 12 + 4 = May 17.
            var ovList: LinkedList<Int> = findOvulation(DateTime(rangeRecord[0].startTime).minusMonths(1).plusDays(rangeRecord[0].duration!! + 7).plusDays(4), date.year, date.monthOfYear, LinkedList(), 0)
            ovList = findPreOvulation(date.year, date.monthOfYear, ovList, rangeRecord[0].interval!!)
            ovList = findEndOvulation(date.year, date.monthOfYear, ovList, rangeRecord[0].interval!!)
            mView.setOvulationDays(ovList)
        }
        mView.setYimaDays(ylist)

    } else {
        // No record in this range: project from the most recent record using averaged duration and interval
        val nearList: List<YimaEntity> = MyDataBase.getInstance(MyApplication.instance!!.applicationContext).getYimaDao().getRecentRecord(startTime)
        if (nearList.isNotEmpty()) {
            mView.setDate(date)
            val allRecord: List<YimaEntity> = MyDataBase.getInstance(MyApplication.instance!!.applicationContext).getYimaDao().getAllRecord()
            // Averages use integer division, so durations of 5 and 6 give 11 / 2 = 5. These totals
            // cover every record, not just the recent one.
            var totalDuration = 0
            var totalInterval = 0
            allRecord.forEach {
                totalDuration += it.duration!!
                totalInterval += it.interval!!
            }
            // The seek steps by the recent record's interval minus one, and the first element of
            // the returned list becomes the projected period start.
            val nearYimaStartDate: DateTime = preYimaSeek(DateTime(nearList[0].startTime), date.year, date.monthOfYear, nearList[0].interval!! - 1, LinkedList())[0]
            var yimaList: LinkedList<Int> = findYima(nearYimaStartDate, date.year, date.monthOfYear, LinkedList(), 0, totalDuration / allRecord.size)

            // The period helpers use the recent record's interval minus one, while the ovulation
            // helpers below use the averaged interval.
            yimaList = findPreYima(date.year, date.monthOfYear, yimaList, nearList[0].interval!! - 1, totalDuration / allRecord.size)
            yimaList = findEndYima(date.year, date.monthOfYear, yimaList, nearList[0].interval!! - 1, totalDuration / allRecord.size)


            val checkDate: Boolean = checkDateInMonth(nearYimaStartDate.plusDays(totalDuration / allRecord.size + 7), date.year, date.monthOfYear)

            if (checkDate) {
                var ovList: LinkedList<Int> = findOvulation(nearYimaStartDate.plusDays(totalDuration / allRecord.size + 7), date.year, date.monthOfYear, LinkedList(), 0)
                ovList = findPreOvulation(date.year, date.monthOfYear, ovList, totalInterval / allRecord.size)
                ovList = findEndOvulation(date.year, date.monthOfYear, ovList, totalInterval / allRecord.size)
                mView.setOvulationDays(ovList)
            } else {
                // This is the same one-month-back, +4-day anchor as the range branch, built on the
                // projected start and the average duration.
                var ovList: LinkedList<Int> = findOvulation(nearYimaStartDate.minusMonths(1).plusDays(totalDuration / allRecord.size + 7).plusDays(4), date.year, date.monthOfYear, LinkedList(), 0)
                ovList = findPreOvulation(date.year, date.monthOfYear, ovList, totalInterval / allRecord.size)
                ovList = findEndOvulation(date.year, date.monthOfYear, ovList, totalInterval / allRecord.size)
                mView.setOvulationDays(ovList)
            }
            mView.setYimaDays(yimaList)
        } else {
            // No record exists before startTime either, so the view gets only its date and no day
            // markings.
            mView.setDate(date)
        }
    }
    // The caller's mView instance is mutated in place and returned.
    return mView
}
