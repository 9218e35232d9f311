/*
 * Drives the calendar screen of HomeActivity under Robolectric. It checks the month pager, the
 * birth-control row, and the day marks that CalendarSView holds after records are added or the
 * start and end rows are tapped. Each test seeds a record and opens the calendar through
 * openCalendar, then reads state through the title and birth-control texts, through shown for the
 * page a given offset from the pager's scroll position, and through marks, which copies a private
 * list out of a CalendarSView by reflection. The asserted marks put today on the 15th of March
 * 2018.
 */
package com.velmedex.dayima

import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.velmedex.dayima.view.canlendar.CalendarSView
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

class CalendarTest : AppTest() {

    private lateinit var home: HomeActivity
    /**
     * Getters rather than stored views, so each read finds the view as the layout stands after a
     * page or fragment change.
     */
    private val pager get() = home.findViewById<ViewPager>(R.id.calendar_view_pager)
    private val title get() = home.findViewById<TextView>(R.id.calendar_date).text.toString()
    private val biyum get() = home.findViewById<TextView>(R.id.calendar_biyum_tv).text.toString()

    /** The pager's one child offset pages from its scroll position (0: on screen), once a frame ends the swipe. */
    private fun shown(offset: Int = 0): CalendarSView {
        // Runs the main looper a second ahead and forces computeScroll so a smooth page change has
        // finished before scrollX is read; otherwise the left-edge match would find no page or the
        // outgoing one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        pager.computeScroll()
        // single throws unless exactly one child sits at that left edge, so a half-finished swipe
        // fails instead of picking a neighbour.
        return views(pager).filterIsInstance<CalendarSView>().single { it.left == pager.scrollX + offset * pager.width }
    }

    /**
     * Reads the private list field named by field and copies it with toList, so a later redraw
     * that changes the view's list cannot change a value already compared; the cast fails if the
     * field is not a List.
     */
    private fun marks(view: CalendarSView, field: String) =
            (CalendarSView::class.java.getDeclaredField(field).apply { isAccessible = true }.get(view) as List<*>).toList()

    private fun openCalendar() {
        home = start(HomeActivity::class.java)
        // The to_calendar view appears only once the home page is laid out, and the pager only
        // after the click has brought the calendar in, hence the two waits.
        idleUntil { home.findViewById<View>(R.id.to_calendar) != null }
        home.findViewById<View>(R.id.to_calendar).performClick()
        idleUntil { home.findViewById<View>(R.id.calendar_view_pager) != null }
    }

    @Test
    fun pagesMonthsStoresBirthControlAndGoesBack() {
        addRecord(DateTime(2018, 2, 10, 1, 1), 6, 26)
        openCalendar()
        // The record is from February, yet the calendar opens on today's month.
        assertEquals("2018年3月", title)
        idleUntil { biyum == "无" }
        // The row opens an alert; item 0 sets the value to "有" and stores true under the
        // preference key built from the page's year and month.
        home.findViewById<View>(R.id.calendar_biyum).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        idleUntil { biyum == "有" }
        assertTrue(prefs.getBoolean("2018-3", false))

        // three months on, five back and one on again: the page on screen is the title's month
        for ((step, month) in listOf(1 to 4, 1 to 5, 1 to 6, -1 to 5, -1 to 4, -1 to 3, -1 to 2, -1 to 1, 1 to 2)) {
            // Waits until the neighbour page in the step's direction holds the target month before
            // moving, so the change of currentItem lands on a ready page.
            idleUntil { shown(step).date.monthOfYear == month }
            pager.currentItem = pager.currentItem + step
            assertEquals("2018年${month}月", title)
            assertEquals(month, shown().date.monthOfYear)
            // Only March was given a value, so every other month reads "无".
            idleUntil { biyum == if (month == 3) "有" else "无" }
        }
        // Back in February the marks are the record itself: 10 February for 6 days gives 10..15.
        idleUntil { marks(shown(), "mYimaDays") == (10..15).toList() }

        home.findViewById<View>(R.id.calendar_back).performClick()
        idleUntil { home.findViewById<View>(R.id.btn_record) != null }
    }

    @Test
    fun marksFollowTheRecordsAndTheStartAndEndRows() {
        addRecord(DateTime(2018, 2, 10, 1, 1), 6, 26)
        openCalendar()
        // projected from February: start 25 days on, ovulation around it
        idleUntil { marks(shown(), "mYimaDays").isNotEmpty() }
        // Worked: 10 February plus 25 days crosses the 28-day February to 7 March, and 6 days from
        // there give 7..12.
        assertEquals((7..12).toList(), marks(shown(), "mYimaDays"))
        assertEquals(listOf(3, 2, 1) + (20..29), marks(shown(), "mOvulationDays"))

        home.findViewById<View>(R.id.calendar_start).performClick()
        // Starting today, the 15th, with the seeded 6-day duration gives 15..20; the new record
        // copies interval 26 and duration 6 from the seeded one.
        idleUntil { marks(shown(), "mYimaDays") == (15..20).toList() }
        val added = dao { it.getLatestRecord()[0] }
        assertEquals(DateTime().millis, added.startTime)
        assertEquals(26, added.interval)
        assertEquals(6, added.duration)

        home.findViewById<View>(R.id.calendar_end).performClick()
        // Ending on the day it started leaves a 1-day period, a single mark.
        idleUntil { marks(shown(), "mYimaDays") == listOf(15) }
        assertEquals(1, dao { it.getLatestRecord()[0] }.duration)

        home.findViewById<View>(R.id.calendar_start).performClick()
        // With a start already recorded this month, a second start opens the fragment tagged "a"
        // rather than adding a record.
        idleUntil { home.supportFragmentManager.findFragmentByTag("a") != null }
    }

    @Test
    fun endRowAddsThePredictedStartOnlyOnceItHasCome() {
        addRecord(DateTime(2018, 2, 25, 1, 1), 5, 28)
        openCalendar()
        // predicted for the 24th, still to come
        home.findViewById<View>(R.id.calendar_end).performClick()
        settle()
        // Ending before the predicted start, 27 days after 25 February, adds no record, so the
        // count stays 1.
        assertEquals(1, dao { it.getAllRecord() }.size)

        dao { it.delRecord(it.getLatestRecord()[0]) }
        addRecord(DateTime(2018, 2, 10, 1, 1), 6, 26)
        home.findViewById<View>(R.id.calendar_end).performClick()
        // With the 10 February record the predicted start is 7 March, so ending today adds a
        // record from 7 March to the 15th: 9 days inclusive, an interval of 25 days from 10
        // February, and the 01:01 time of the seeded record.
        idleUntil { marks(shown(), "mYimaDays") == (7..15).toList() }
        val added = dao { it.getLatestRecord()[0] }
        assertEquals(DateTime(2018, 3, 7, 1, 1).millis, added.startTime)
        assertEquals(9, added.duration)
        assertEquals(25, added.interval)
    }
}
