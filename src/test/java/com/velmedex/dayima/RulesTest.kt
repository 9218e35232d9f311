package com.velmedex.dayima

import android.app.Activity
import com.velmedex.dayima.fragment.CalendarFragment
import com.velmedex.dayima.fragment.HomePageFragment
import com.velmedex.dayima.logic.HomePageLogic
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.LinkedList

/** The date rules the home ring, the calendar and the records rest on. */
class RulesTest : AppTest() {

    private fun seek(from: DateTime, year: Int, month: Int) =
            HomePageLogic(Activity()).yimaSeek(from, 0, year, month, LinkedList(), LinkedList(), LinkedList(), 4, 27).map { it.toList() }

    @Test
    fun phaseBoundariesOfACycle() {
        // duration 5, cycle 28: days 0-4 period, 5-11 safe, 12-22 ovulation, 23-27 safe, then again
        assertEquals(listOf((0..4) + (28..30), (5..11) + (23..27), (12..22).toList()), seek(DateTime(2018, 3, 1, 0, 0), 2018, 3))
        // a walk begun in the month before carries its place in the cycle into the month
        assertEquals(listOf(listOf(0) + (24..28), (1..7) + (19..23) + (29..30), (8..18).toList()), seek(DateTime(2018, 2, 25, 0, 0), 2018, 3))
        // December ends at the first of January
        assertEquals(listOf((0..4) + (28..30), (5..11) + (23..27), (12..22).toList()), seek(DateTime(2018, 12, 1, 0, 0), 2018, 12))
    }

    @Test
    fun calendarDayListsAcrossAMonthsEnd() {
        val calendar = CalendarFragment()
        assertEquals(listOf(29, 30, 31), calendar.findYima(DateTime(2018, 12, 29, 0, 0), 2018, 12, LinkedList(), 0, 5))
        assertEquals(listOf(2, 1) + (25..29), calendar.findPreYima(2018, 4, LinkedList((25..29).toList()), 27, 5))
        assertEquals((1..5) + (28..31), calendar.findEndYima(2018, 3, LinkedList((1..5).toList()), 27, 5))
        assertEquals((1..10) + (27..28), calendar.findEndOvulation(2018, 2, LinkedList((1..10).toList()), 26))
        assertEquals(listOf(DateTime(2018, 3, 11, 0, 0)), calendar.preYimaSeek(DateTime(2018, 1, 20, 0, 0), 2018, 3, 25, LinkedList()))
    }

    @Test
    fun dayCountsIgnoreTheTimeOfDay() {
        val home = HomePageFragment()
        assertEquals(3, home.timeInterval(DateTime(2018, 1, 30, 23, 0), DateTime(2018, 2, 2, 1, 0), 0, LinkedList())[0])
        assertEquals(3, CalendarFragment().timeInterval(DateTime(2017, 12, 30, 0, 0), DateTime(2018, 1, 2, 9, 0), 0, LinkedList())[0])
    }
}
