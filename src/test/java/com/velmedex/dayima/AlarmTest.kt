/*
 * Robolectric tests for HomeActivity's alarm tab. Each test stores a period record, opens the tab,
 * sets reminders through the wheel pickers and checks the shadow AlarmManager, row texts, switches
 * and shared preferences. Alarms are read back as a map from PendingIntent request code to the msg
 * extra plus the trigger hour:minute, so one assertion covers ids, labels and times. Results are
 * awaited with idleUntil rather than read at once.
 */
package com.velmedex.dayima

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.velmedex.dayima.logic.AlarmLogic
import com.velmedex.dayima.logic.cancelDrinkAlarm
import com.velmedex.dayima.view.PopupDialogV.weiget.AlarmTimePickerDialog
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.LinkedList

class AlarmTest : AppTest() {

    private lateinit var home: HomeActivity
    private val alarmManager get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    /** request code -> (msg, hour:minute) of every scheduled alarm */
    private fun alarms() = alarmManager.scheduledAlarms.associate {
        // Minutes print without padding, so 8:05 reads as 8:5 in these maps.
        val time = Calendar.getInstance().apply { timeInMillis = it.triggerAtTime }
        shadowOf(it.operation).requestCode to (shadowOf(it.operation).savedIntent.getStringExtra("msg") + " " +
                time.get(Calendar.HOUR_OF_DAY) + ":" + time.get(Calendar.MINUTE))
    }

    private fun text(id: Int) = home.findViewById<TextView>(id)
    private fun switch(id: Int) = home.findViewById<Switch>(id)

    private fun openAlarmTab() {
        addRecord(DateTime(2018, 3, 2, 1, 1), 5, 28)
        home = start(HomeActivity::class.java)
        home.findViewById<View>(R.id.navigation_alarm).performClick()
        // Waits until the drink row exists before any test touches the tab.
        idleUntil { home.findViewById<View>(R.id.alarm_drink) != null }
    }

    /**
     * A set reminder shows its text and an enabled, checked switch; hidden requires the exact
     * opposite of all three.
     */
    private fun shown(tv: Int, sw: Int) = text(tv).visibility == View.VISIBLE && switch(sw).isChecked && switch(sw).isEnabled
    private fun hidden(tv: Int, sw: Int) = text(tv).visibility == View.GONE && !switch(sw).isChecked && !switch(sw).isEnabled

    @Test
    fun openingShowsTheStoredStates() {
        // Stored before the tab opens, so the tab must restore the drug reminder and the yimaStart
        // switch from them.
        prefs.edit().putBoolean("drug", true).putString("drug_str", "8:05").putBoolean("yimaStart", true).commit()
        openAlarmTab()
        idleUntil { shown(R.id.alarm_drug_tv, R.id.alarm_drug_swtich) && switch(R.id.alarm_yima_start_switch).isChecked }
        assertEquals("8:05", text(R.id.alarm_drug_tv).text.toString())
        assertTrue(hidden(R.id.alarm_drink_tv, R.id.alarm_drink_swtich))
        assertTrue(hidden(R.id.alarm_sleep_tv, R.id.alarm_sleep_swtich))
        assertTrue(hidden(R.id.alarm_temp_tv, R.id.alarm_temp_swtich))
        assertFalse(switch(R.id.alarm_yima_delay_switch).isChecked)
        // Only the drug reminder is stored as on, so exactly one alarm, id 222, is expected.
        idleUntil { alarms() == mapOf(222 to "drug 8:5") }

        // Tapping the rows toggles both period switches, and the preferences must follow.
        home.findViewById<View>(R.id.alarm_yima_delay).performClick()
        home.findViewById<View>(R.id.alarm_yima_start).performClick()
        idleUntil { prefs.getBoolean("yimaDelay", false) && !prefs.getBoolean("yimaStart", true) }
    }

    @Test
    fun settingAndSwitchingOffEachReminder() {
        openAlarmTab()
        // 8 to 10 o'clock, every hour
        pick(home, R.id.alarm_drink, R.id.float_submit, 0, -12, 0)
        pick(home, R.id.alarm_drug, R.id.float_submit, 12, 30)
        pick(home, R.id.alarm_sleep, R.id.float_submit, 23, 0)
        home.findViewById<View>(R.id.alarm_temp).performClick()
        // The temperature picker is opened by hand to check its title, then submitted unmoved,
        // hence 0:00.
        val dialog = views(home.window.decorView).filterIsInstance<AlarmTimePickerDialog>().last()
        assertEquals("测体温", dialog.title)
        dialog.findViewById<View>(R.id.float_submit).performClick()
        idleUntil { alarms().size == 5 }
        // Two drink alarms plus one each for drug, sleep and temperature, each under its own
        // request code.
        assertEquals(mapOf(2110 to "drink 9:0", 2111 to "drink 10:0", 222 to "drug 12:30", 333 to "sleep 23:0",
                444 to "temp 0:0"), alarms())
        assertEquals("1小时", text(R.id.alarm_drink_tv).text.toString())
        assertEquals("12:30", text(R.id.alarm_drug_tv).text.toString())
        assertEquals("23:00", text(R.id.alarm_sleep_tv).text.toString())
        assertEquals("0:00", text(R.id.alarm_temp_tv).text.toString())
        assertTrue(listOf("drink", "drug", "sleep", "temp").all { prefs.getBoolean(it, false) })
        // The interval is stored as the wheel position, 1, not as minutes.
        assertEquals(listOf(8, 10, 1), listOf("startTime", "endTime", "interval").map { prefs.getInt(it, -1) })

        switch(R.id.alarm_drug_swtich).performClick()
        switch(R.id.alarm_drink_swtich).performClick()
        // Switching drink off removes both of its alarms, leaving sleep 333 and temperature 444.
        idleUntil { alarms().keys == setOf(333, 444) && hidden(R.id.alarm_drug_tv, R.id.alarm_drug_swtich) }
        assertTrue(text(R.id.alarm_drink_tv).visibility == View.GONE && !switch(R.id.alarm_drink_swtich).isEnabled)
        assertFalse(prefs.getBoolean("drug", true) || prefs.getBoolean("drink", true))
        switch(R.id.alarm_sleep_swtich).performClick()
        switch(R.id.alarm_temp_swtich).performClick()
        idleUntil { alarms().isEmpty() && !prefs.getBoolean("sleep", true) && !prefs.getBoolean("temp", true) }
        assertTrue(hidden(R.id.alarm_sleep_tv, R.id.alarm_sleep_swtich) && hidden(R.id.alarm_temp_tv, R.id.alarm_temp_swtich))
    }

    @Test
    fun aFiringAlarmNotifiesAndComesBackTomorrow() {
        openAlarmTab()
        pick(home, R.id.alarm_drug, R.id.float_submit, 7, 0)
        idleUntil { alarms() == mapOf(222 to "drug 7:0") }
        val first = alarmManager.scheduledAlarms.single()
        alarmManager.fireAlarm(first)
        // The fired alarm is replaced rather than added to: still one alarm, now set later than
        // the first.
        idleUntil { alarmManager.scheduledAlarms.size == 1 && alarmManager.scheduledAlarms[0].triggerAtTime > first.triggerAtTime }
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals("您该吃药了~", notifications.allNotifications.single().extras.getString("android.text"))
        val next = alarmManager.scheduledAlarms.single()
        assertEquals(222, shadowOf(next.operation).requestCode)
        // The next trigger is expected one day after firing, with a minute of tolerance.
        assertEquals((System.currentTimeMillis() + AlarmManager.INTERVAL_DAY).toDouble(), next.triggerAtTime.toDouble(), 60000.0)
    }

    @Test
    fun drinkTimesAndTheirAlarmIds() {
        openAlarmTab()
        val logic = AlarmLogic(home)
        // Positions 0..3 mean 30 minutes and 1, 2 and 3 hours; with 30 minutes the list starts at
        // 8:30, not 8:00.
        assertEquals(listOf("8:30", "9:00", "9:30", "10:00"), logic.generatorTime(8, 10, 0, LinkedList()))
        assertEquals(listOf("8:00", "9:00", "10:00"), logic.generatorTime(8, 10, 1, LinkedList()))
        assertEquals(listOf("8:00", "10:00"), logic.generatorTime(8, 10, 2, LinkedList()))
        assertEquals(listOf("8:00"), logic.generatorTime(8, 10, 3, LinkedList()))
        // A start after the end gives no times.
        assertEquals(emptyList<String>(), logic.generatorTime(11, 10, 1, LinkedList()))

        // 0 to 23 o'clock gives each interval its most alarms
        val ids = listOf(1110 until 1156, 2110 until 2133, 3110 until 3121, 4110 until 4117)
        for (interval in 0..3) {
            // Ids start at 1110, 2110, 3110 and 4110 for intervals 0 to 3 and count up by one per
            // time, giving 46, 23, 11 and 7 alarms.
            logic.setDrinkAlarm(0, 23, interval, 111)
            idleUntil { alarms().keys == ids[interval].toSet() }
            // Each interval is cancelled before the next, so the key sets do not mix.
            logic.cancelDrinkAlarm(111)
            idleUntil { alarms().isEmpty() }
        }
    }
}
