/*
 * Walks the three welcome pages that collect the last period start, its length and the cycle, then
 * checks the stored record and the FirstInit flag. A second test checks that each page's back
 * button finishes that page. The second and third pages take the chosen date as year, month and
 * day extras, so they can also be started directly.
 */
package com.velmedex.dayima

import android.app.Activity
import android.content.Intent
import android.view.View
import com.aigestudio.wheelpicker.WheelPicker
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class WelcomeTest : AppTest() {

    private fun wheel(activity: Activity, id: Int) = activity.findViewById<WheelPicker>(id)

    @Test
    fun threePagesStoreTheFirstRecord() {
        val first = start(WelComeFirstActivity::class.java)
        val days = wheel(first, R.id.welcome_1st_day)
        // The day wheel starts with 31 entries, for today's month of March.
        assertEquals(31, days.data.size)
        drag(wheel(first, R.id.welcome_1st_month), -1)
        assertEquals(28, days.data.size)
        drag(wheel(first, R.id.welcome_1st_month), 1)
        assertEquals(31, days.data.size)
        drag(wheel(first, R.id.welcome_1st_year), -1)
        // February 2017 is not a leap year, so 28 days.
        drag(wheel(first, R.id.welcome_1st_month), -1)
        assertEquals(28, days.data.size)
        // This drag of -4 rows gives the asserted start day, 11 February 2017.
        drag(days, -4)
        first.findViewById<View>(R.id.welcome_1st_next).performClick()

        val second = next()
        drag(wheel(second, R.id.welcome_2nd_day), -2)
        second.findViewById<View>(R.id.welcome_2nd_next).performClick()

        val third = next()
        drag(wheel(third, R.id.welcome_3th_day), 2)
        third.findViewById<View>(R.id.welcome_3th_start).performClick()
        assertTrue(next() is HomeActivity)

        idleUntil { first.isFinishing && second.isFinishing && third.isFinishing }
        assertTrue(prefs.getBoolean("FirstInit", false))
        val record = dao { it.getAllRecord() }.single()
        val start = DateTime(2017, 2, 11, 1, 1)
        assertEquals(start.millis, record.startTime)
        // The end time is the start plus the 5-day duration.
        assertEquals(start.plusDays(5).millis, record.endTime)
        assertEquals(5, record.duration)
        assertEquals(30, record.interval)
    }

    @Test
    fun preButtonsGoBackOnePage() {
        val intent = Intent(app, WelcomeSecondActivity::class.java).putExtra("year", 2018)
                .putExtra("month", 3).putExtra("day", 1)
        val second = start(WelcomeSecondActivity::class.java, intent)
        second.findViewById<View>(R.id.welcome_2nd_pre).performClick()
        // Copies the second page's extras so the third page gets the same date.
        val third = start(WelcomeThreeActivity::class.java, Intent(intent).setClass(app, WelcomeThreeActivity::class.java))
        third.findViewById<View>(R.id.welcome_3th_pre).performClick()
        assertTrue(second.isFinishing && third.isFinishing)
    }
}
