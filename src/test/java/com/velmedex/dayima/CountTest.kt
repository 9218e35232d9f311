/*
 * Checks the count tab. Seeded records are listed newest first with start, duration and interval,
 * and the selected row is drawn in the primary colour and echoed in the summary texts. The edit
 * toggle shows delete buttons, and deleting goes row by row until one record is left, which the
 * app refuses to remove.
 */
package com.velmedex.dayima

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CountTest : AppTest() {

    private lateinit var home: HomeActivity
    /**
     * Nullable because the list exists only once the count tab is shown; the first wait reads null
     * as not yet.
     */
    private val list: RecyclerView? get() = home.findViewById(R.id.count_recycle_view)
    /**
     * getChildAt indexes laid-out children, which here match list positions since all rows are on
     * screen.
     */
    private fun row(i: Int) = list!!.getChildAt(i)
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id)
    /**
     * The summary ids sit outside the list, so they are looked up from the window's decor view.
     */
    private fun summary() = listOf(R.id.count_time, R.id.count_interval, R.id.count_duration).map { text(home.window.decorView, it).text.toString() }

    @Test
    fun listsSummarisesAndDeletesRecords() {
        addRecord(DateTime(2018, 1, 5, 1, 1), 4, 30)
        addRecord(DateTime(2018, 3, 2, 1, 1), 5, 28)
        addRecord(DateTime(2018, 2, 3, 1, 1), 6, 29)
        home = start(HomeActivity::class.java)
        home.findViewById<View>(R.id.navigation_count).performClick()
        idleUntil { list?.childCount == 3 }
        // Inserted as January, March, February, the records come back sorted by start, latest
        // first.
        assertEquals(listOf("2018.03.02", "2018.02.03", "2018.01.05"), (0..2).map { text(row(it), R.id.count_ad_start).text.toString() })
        assertEquals("5天", text(row(0), R.id.count_ad_duration).text.toString())
        assertEquals("28天", text(row(0), R.id.count_ad_interval).text.toString())
        val primary = home.resources.getColor(R.color.colorPrimary)
        // 0xFFBEB7B9 is the colour of unselected rows; the first row starts selected.
        assertEquals(listOf(primary, 0xFFBEB7B9.toInt()), (0..1).map { text(row(it), R.id.count_ad_start).currentTextColor })
        assertEquals(listOf("2018年3月", "28天", "5天"), summary())

        row(1).performClick()
        idleUntil { text(row(1), R.id.count_ad_start).currentTextColor == primary }
        assertEquals(listOf("2018年2月", "29天", "6天"), summary())

        val edit = text(home.window.decorView, R.id.count_recycle_edit)
        edit.performClick()
        idleUntil { row(0).findViewById<View>(R.id.count_ad_del).visibility == View.VISIBLE }
        assertEquals("取消", edit.text.toString())
        // Removes the January record at row 2; the next tap on row 0 removes March, leaving
        // February.
        row(2).findViewById<View>(R.id.count_ad_del).performClick()
        idleUntil { list!!.childCount == 2 && dao { it.getAllRecord() }.size == 2 }
        row(0).findViewById<View>(R.id.count_ad_del).performClick()
        idleUntil { list!!.childCount == 1 && dao { it.getAllRecord() }.size == 1 }
        row(0).findViewById<View>(R.id.count_ad_del).performClick()
        // Deleting the last record shows a toast and leaves both the list and the database as they
        // were.
        settle()
        assertTrue(shows(home, "最后一条记录不能移除哦~"))
        assertEquals(1, list!!.childCount)
        assertEquals(DateTime(2018, 2, 3, 1, 1).millis, dao { it.getAllRecord() }.single().startTime)

        edit.performClick()
        idleUntil { row(0).findViewById<View>(R.id.count_ad_del).visibility == View.GONE }
        assertEquals("编辑记录", edit.text.toString())
    }
}
