package com.velmedex.dayima

import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.velmedex.dayima.adapter.CalendarPagerAdapter
import com.velmedex.dayima.view.canlendar.CalendarSView
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class CalendarTest : AppTest() {

    private lateinit var home: HomeActivity
    private val pager get() = home.findViewById<ViewPager>(R.id.calendar_view_pager)
    private val title get() = home.findViewById<TextView>(R.id.calendar_date).text.toString()
    private val biyum get() = home.findViewById<TextView>(R.id.calendar_biyum_tv).text.toString()

    /** The page shown and the days it marks, as the view was handed them. */
    private fun shown() = (pager.adapter as CalendarPagerAdapter).getData()[pager.currentItem % 3]

    private fun marks(view: CalendarSView, field: String) =
            (CalendarSView::class.java.getDeclaredField(field).apply { isAccessible = true }.get(view) as List<*>).toList()

    private fun openCalendar() {
        home = start(HomeActivity::class.java)
        idleUntil { home.findViewById<View>(R.id.to_calendar) != null }
        home.findViewById<View>(R.id.to_calendar).performClick()
        idleUntil { home.findViewById<View>(R.id.calendar_view_pager) != null }
    }

    @Test
    fun pagesMonthsStoresBirthControlAndGoesBack() {
        addRecord(DateTime(2018, 2, 10, 1, 1), 6, 26)
        openCalendar()
        assertEquals("2018年3月", title)
        idleUntil { biyum == "无" }
        home.findViewById<View>(R.id.calendar_biyum).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        idleUntil { biyum == "有" }
        assertTrue(prefs.getBoolean("2018-3", false))

        pager.currentItem = pager.currentItem + 1
        assertEquals("2018年4月", title)
        assertEquals(4, shown().date.monthOfYear)
        idleUntil { biyum == "无" }
        pager.currentItem = pager.currentItem - 1
        assertEquals("2018年3月", title)
        idleUntil { biyum == "有" }
        pager.currentItem = pager.currentItem - 1
        assertEquals("2018年2月", title)
        idleUntil { biyum == "无" }
        pager.currentItem = pager.currentItem + 1
        assertEquals("2018年3月", title)
        idleUntil { biyum == "有" }

        home.findViewById<View>(R.id.calendar_back).performClick()
        idleUntil { home.findViewById<View>(R.id.btn_record) != null }
    }

    @Test
    fun marksFollowTheRecordsAndTheStartAndEndRows() {
        addRecord(DateTime(2018, 2, 10, 1, 1), 6, 26)
        openCalendar()
        // projected from February: start 25 days on, ovulation around it
        idleUntil { marks(shown(), "mYimaDays").isNotEmpty() }
        assertEquals((7..12).toList(), marks(shown(), "mYimaDays"))
        assertEquals(listOf(3, 2, 1) + (20..29), marks(shown(), "mOvulationDays"))

        home.findViewById<View>(R.id.calendar_start).performClick()
        idleUntil { marks(shown(), "mYimaDays") == (15..20).toList() }
        val added = dao { it.getLeastRecord()[0] }
        assertEquals(DateTime().millis, added.startTime)
        assertEquals(26, added.interval)
        assertEquals(6, added.duration)

        home.findViewById<View>(R.id.calendar_end).performClick()
        idleUntil { marks(shown(), "mYimaDays") == listOf(15) }
        assertEquals(1, dao { it.getLeastRecord()[0] }.duration)

        home.findViewById<View>(R.id.calendar_start).performClick()
        idleUntil { home.supportFragmentManager.findFragmentByTag("a") != null }
    }

    @Test
    fun endRowAddsThePredictedStartOnlyOnceItHasCome() {
        addRecord(DateTime(2018, 2, 25, 1, 1), 5, 28)
        openCalendar()
        // predicted for the 24th, still to come
        home.findViewById<View>(R.id.calendar_end).performClick()
        settle()
        assertEquals(1, dao { it.getAllRecord() }.size)

        dao { it.delRecord(it.getLeastRecord()[0]) }
        addRecord(DateTime(2018, 2, 10, 1, 1), 6, 26)
        home.findViewById<View>(R.id.calendar_end).performClick()
        idleUntil { marks(shown(), "mYimaDays") == (7..15).toList() }
        val added = dao { it.getLeastRecord()[0] }
        assertEquals(DateTime(2018, 3, 7, 1, 1).millis, added.startTime)
        assertEquals(9, added.duration)
        assertEquals(25, added.interval)
    }
}
