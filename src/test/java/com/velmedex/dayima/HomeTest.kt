/*
 * Exercises the home page: the ring's day lists and status text, and the record dialog's start and
 * end buttons under several record layouts. It also covers the notifications those raise, the
 * settings path with no record, and back-press handling. open starts HomeActivity and waits for
 * the ring to have period days, so it suits only tests that added a record first. record opens the
 * dialog from btn_record and taps one of its buttons, once or more. The ring lists hold zero-based
 * day indices in the month, so 15 March is index 14.
 */
package com.velmedex.dayima

import android.app.NotificationManager
import android.content.Context
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.velmedex.dayima.event.SettingUpdateRecord
import com.velmedex.dayima.utils.RxBus
import com.velmedex.dayima.view.PopupDialogV.PopupDialogView
import com.velmedex.dayima.view.RecordYiMaDialog
import com.velmedex.dayima.view.roundcycle.RoundCycleView
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeTest : AppTest() {

    private lateinit var home: HomeActivity
    private val ring get() = home.findViewById<RoundCycleView>(R.id.roundCycleView)
    private val status get() = home.findViewById<TextView>(R.id.home_status).text.toString()
    /**
     * Shadow of the app's notification manager; its list holds each notification posted.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    private fun open() {
        home = start(HomeActivity::class.java)
        // yimaDays stays empty until records are loaded and the month is worked out.
        idleUntil { ring.yimaDays.isNotEmpty() }
    }

    private fun record(button: Int, taps: Int = 1) {
        home.findViewById<View>(R.id.btn_record).performClick()
        settle()
        // last takes the newest RecordYiMaDialog in the window, in case an earlier one is still
        // attached.
        val dialog = views(home.window.decorView).filterIsInstance<RecordYiMaDialog>().last()
        repeat(taps) { dialog.findViewById<View>(button).performClick() }
    }

    @Test
    fun ringAndStatusShowThisMonthsPhases() {
        addRecord(DateTime(2018, 3, 2, 1, 1), 5, 28)
        open()
        assertEquals("2018年3月15日", home.findViewById<TextView>(R.id.home_today_time).text.toString())
        assertEquals("15", home.findViewById<TextView>(R.id.home_today_index).text.toString())
        // Worked: the record starts 2 March, index 1, for 5 days, giving 1..5; the next cycle
        // starts 28 days later on 30 March, index 29, and runs to the month's end at index 30.
        assertEquals(listOf(1, 2, 3, 4, 5, 29, 30), ring.yimaDays.toList())
        assertEquals(listOf(0) + (6..12) + (24..28), ring.safeDays.toList())
        assertEquals((13..23).toList(), ring.ovulationDays.toList())
        assertEquals(listOf(1, 2, 3, 4, 5), ring.hasYimaDays.toList())
        assertEquals(listOf(13), ring.hasOvulationDays.toList())
        // Index 14 falls in 13..23, hence the ovulation status and tip.
        assertEquals(14, ring.currentDay)
        assertEquals("排卵期", status)
        assertEquals("此阶段容易受孕哦~", home.findViewById<TextView>(R.id.home_status_tip).text.toString())
    }

    @Test
    fun firstPeriodDayNotifiesOnceADay() {
        // Pinned to the first day of the recorded period, so the status reads "月经期" and, with the
        // yimaStart preference on, a notification is posted.
        DateTimeUtils.setCurrentMillisFixed(DateTime(2018, 3, 2, 10, 0).millis)
        prefs.edit().putBoolean("yimaStart", true).commit()
        addRecord(DateTime(2018, 3, 2, 1, 1), 5, 28)
        open()
        assertEquals("月经期", status)
        idleUntil { notifications.size() == 1 }
        assertEquals("今天是您的月经期，注意不要吃太凉的东西哦~",
                notifications.allNotifications[0].extras.getString("android.text"))
        // Clears both the shadow list and the manager so a second post would show up as a new
        // entry.
        notifications.allNotifications.clear()
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        // The event makes the home page reload; the count staying 0 shows the notice is not
        // repeated that day.
        RxBus.get().post(SettingUpdateRecord())
        settle()
        assertEquals(0, notifications.size())
    }

    @Test
    fun startInANewMonthAddsTheAveragedRecord() {
        prefs.edit().putBoolean("yimaDelay", true).commit()
        addRecord(DateTime(2017, 12, 20, 1, 1), 4, 30)
        addRecord(DateTime(2018, 1, 20, 1, 1), 6, 26)
        open()
        // Worked: 20 January plus 26 days is 15 February, and 26 more is 13 March, index 12.
        assertEquals(12, ring.yimaDays[0])
        record(R.id.record_yima_start)
        // Starting today, index 14, puts the period two days late, which the yimaDelay preference
        // turns into the delay notification.
        idleUntil { ring.yimaDays[0] == 14 }
        val added = dao { it.getLatestRecord()[0] }
        assertEquals(DateTime().millis, added.startTime)
        // The new record averages the earlier ones: interval (30 + 26) / 2 = 28, duration (4 + 6)
        // / 2 = 5.
        assertEquals(28, added.interval)
        assertEquals(5, added.duration)
        assertEquals("月经期", status)
        assertEquals("您的经期推迟了2天", notifications.allNotifications[0].extras.getString("android.text"))
    }

    @Test
    fun startAfterLastMonthsRecordCountsTheDaysSinceIt() {
        addRecord(DateTime(2018, 2, 10, 1, 1), 6, 26)
        open()
        // 10 February to 15 March is 18 + 15 = 33 days, the new record's interval; the second tap
        // adds no record and opens no confirm dialog.
        record(R.id.record_yima_start, taps = 2)
        idleUntil { dao { it.getAllRecord() }.size == 2 }
        assertEquals(33, dao { it.getLatestRecord()[0] }.interval)
        settle()
        assertEquals(2, dao { it.getAllRecord() }.size)
        assertNull(home.supportFragmentManager.findFragmentByTag("a"))
    }

    @Test
    fun startInAMonthWithNoExpectedPeriodDayAddsTheRecord() {
        // Worked: 27 March plus 35 days is 1 May, so April holds no predicted period day and the
        // ring's list is empty.
        DateTimeUtils.setCurrentMillisFixed(DateTime(2018, 4, 15, 10, 0).millis)
        addRecord(DateTime(2018, 3, 27, 1, 1), 5, 35)
        home = start(HomeActivity::class.java)
        idleUntil { status == "排卵期" }
        assertTrue(ring.yimaDays.isEmpty())
        record(R.id.record_yima_start)
        idleUntil { dao { it.getAllRecord() }.size == 2 }
    }

    @Test
    fun withoutARecordStartCountAndSettingsChangeNothing() {
        // With no record stored, none of the actions below adds one or shows the update toast.
        home = start(HomeActivity::class.java)
        record(R.id.record_yima_start)
        home.findViewById<View>(R.id.navigation_count).performClick()
        settle()
        assertEquals(0, home.findViewById<RecyclerView>(R.id.count_recycle_view).childCount)
        home.findViewById<View>(R.id.navigation_mine).performClick()
        idleUntil { home.findViewById<View>(R.id.mine_setting) != null }
        home.findViewById<View>(R.id.mine_setting).performClick()
        val setting = next()
        pick(setting, R.id.setting_yima_interval, R.id.float_submit, 3)
        settle()
        assertFalse(shows(setting, "您的经期周期已更新 :)"))
        assertTrue(dao { it.getAllRecord() }.isEmpty())
    }

    @Test
    fun startInAMonthWithARecordMovesItAfterConfirm() {
        addRecord(DateTime(2018, 3, 2, 1, 1), 5, 28)
        open()
        record(R.id.record_yima_start)
        // A start already recorded this month brings up a confirmation tagged "a" instead of a new
        // record.
        idleUntil { home.supportFragmentManager.findFragmentByTag("a") != null }
        val confirm = home.supportFragmentManager.findFragmentByTag("a") as DialogFragment
        val content = confirm.view!!.findViewById<TextView>(R.id.confire_content)
        idleUntil { content.text.isNotEmpty() }
        assertEquals("您已在3月2日记录了经期开始， 确定要把开始日期改为今天吗？", content.text.toString())
        confirm.view!!.findViewById<View>(R.id.confire_submit).performClick()
        idleUntil { ring.yimaDays[0] == 14 }
        // Confirming replaces the start of the single record rather than adding a second.
        assertEquals(DateTime().millis, dao { it.getAllRecord() }.single().startTime)
        assertEquals("月经期", status)
    }

    @Test
    fun endInTheSameMonthSetsTheDuration() {
        addRecord(DateTime(2018, 3, 2, 1, 1), 5, 28)
        open()
        record(R.id.record_yima_end)
        // 2 to 15 March inclusive is 14 days.
        idleUntil { dao { it.getLatestRecord()[0] }.duration == 14 }
    }

    @Test
    fun endInAnotherMonthAddsTheCorrectedRecord() {
        addRecord(DateTime(2018, 2, 10, 1, 1), 6, 26)
        open()
        // 10 February plus 26 days is 8 March, index 7.
        assertEquals(7, ring.yimaDays[0])
        record(R.id.record_yima_end)
        idleUntil { dao { it.getAllRecord() }.size == 2 }
        val added = dao { it.getLatestRecord()[0] }
        // The added record starts on the predicted 8 March at today's 10:00 and runs through the
        // 15th, 8 days, keeping interval 26.
        assertEquals(DateTime(2018, 3, 8, 10, 0).millis, added.startTime)
        assertEquals(8, added.duration)
        assertEquals(26, added.interval)
        idleUntil { status == "月经期" }
    }

    @Test
    fun firstBackClosesDialogsSecondLeaves() {
        addRecord(DateTime(2018, 3, 2, 1, 1), 5, 28)
        open()
        home.findViewById<View>(R.id.navigation_alarm).performClick()
        idleUntil { home.findViewById<View>(R.id.alarm_drug) != null }
        home.findViewById<View>(R.id.alarm_drug).performClick()
        // This back press closes the drug-alarm popup and shows the exit hint without finishing.
        home.onBackPressed()
        idleUntil { views(home.window.decorView).none { it is PopupDialogView } }
        assertTrue(shows(home, "再按一次退出程序~"))
        assertFalse(home.isFinishing)

        // Waits 2100 ms of real time between the two sequences of presses.
        Thread.sleep(2100)
        home.findViewById<View>(R.id.navigation_home).performClick()
        idleUntil { home.findViewById<View>(R.id.btn_record) != null }
        home.findViewById<View>(R.id.btn_record).performClick()
        settle()
        // The first back only dismisses the record dialog; the next one finishes the activity.
        home.onBackPressed()
        idleUntil { views(home.window.decorView).none { it is RecordYiMaDialog } }
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }
}
