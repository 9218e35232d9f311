/*
 * Covers the screens opened from the mine tab: the about page with its version text and back
 * button, and the settings page. Each settings row opens a wheel popup, shows a toast on submit,
 * and writes the new value to the latest record or, for age, to preferences. openFromMine seeds a
 * record from 2 March of 6 days every 29 days, so the rows start from known values, and it returns
 * the activity the row opened.
 */
package com.velmedex.dayima

import android.app.Activity
import android.view.View
import android.widget.TextView
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsTest : AppTest() {

    private fun openFromMine(row: Int): Activity {
        addRecord(DateTime(2018, 3, 2, 1, 1), 6, 29)
        val home = start(HomeActivity::class.java)
        home.findViewById<View>(R.id.navigation_mine).performClick()
        idleUntil { home.findViewById<View>(row) != null }
        home.findViewById<View>(row).performClick()
        // next returns the activity the tap launched, not home.
        return next()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun aboutShowsNameAndVersion() {
        val about = openFromMine(R.id.mine_about)
        assertTrue(about is AboutUsActivity)
        assertEquals("经期助手V1.0", text(about, R.id.about_version))
        about.findViewById<View>(R.id.about_back).performClick()
        assertTrue(about.isFinishing)
    }

    @Test
    fun eachRowChangesItsValue() {
        val setting = openFromMine(R.id.mine_setting)
        // The start row shows the record's date as year-month-day without zero padding.
        idleUntil { text(setting, R.id.setting_yima_start_tv) == "2018-3-2" }
        assertEquals("29天", text(setting, R.id.setting_yima_interval_tv))
        assertEquals("6天", text(setting, R.id.setting_yima_duration_tv))

        // year 2018 stays, March -> January, 15th -> 10th
        pick(setting, R.id.setting_yima_start, R.id.float_submit, 0, -2, -5)
        idleUntil { text(setting, R.id.setting_yima_start_tv) == "2018-1-10" }
        assertTrue(shows(setting, "您上次来月经记录的时间已更新 :)"))
        pick(setting, R.id.setting_yima_interval, R.id.float_submit, 3)
        idleUntil { text(setting, R.id.setting_yima_interval_tv) == "31天" }
        assertTrue(shows(setting, "您的经期周期已更新 :)"))
        pick(setting, R.id.setting_yima_duration, R.id.float_submit, -2)
        idleUntil { text(setting, R.id.setting_yima_duration_tv) == "5天" }
        assertTrue(shows(setting, "您的经期持续记录已更新 :)"))
        pick(setting, R.id.setting_yima_age, R.id.float_submit, 5)
        idleUntil { text(setting, R.id.setting_yima_age_tv) == "30岁" }
        assertTrue(shows(setting, "您的年龄记录已更新 :)"))

        val record = dao { it.getLatestRecord()[0] }
        // The date moved to 10 January, but the stored start keeps the record's 01:01 time of day.
        assertEquals(DateTime(2018, 1, 10, 1, 1).millis, record.startTime)
        assertEquals(31, record.interval)
        assertEquals(5, record.duration)
        // Age is kept in preferences under "age", not in the record.
        assertEquals(30, prefs.getInt("age", 0))
    }

    @Test
    fun cancelChangesNothing() {
        val setting = openFromMine(R.id.mine_setting)
        idleUntil { text(setting, R.id.setting_yima_interval_tv) == "29天" }
        // Moves the wheel as the submit case does, then cancels; neither the row text nor the
        // record changes.
        pick(setting, R.id.setting_yima_interval, R.id.float_cancel, 3)
        settle()
        assertEquals("29天", text(setting, R.id.setting_yima_interval_tv))
        assertEquals(29, dao { it.getLatestRecord()[0] }.interval)
    }
}
