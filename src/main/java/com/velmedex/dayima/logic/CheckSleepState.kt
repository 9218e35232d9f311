/*
 * Reads the saved "sleep" flag from the "Fover" preferences on a background pool, then switches to
 * the UI thread to update the views. When the flag is set, it shows the stored "sleep_str" text,
 * checks and enables the switch, and calls setAlarm with 333, that text and "sleep". Otherwise it
 * hides the text and unchecks and disables the switch.
 */
package com.velmedex.dayima.logic

import android.content.Context
import android.view.View
import android.widget.Switch
import android.widget.TextView
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext

/**
 * @Description: 检查熬夜闹钟状态
 */
internal fun AlarmLogic.checkSleepState(
    alarmSleepTv: TextView?,
    alarmSleepSwitch: Switch
) {
    launch {
        withContext(CommonPool) {
            val sp = activity.getSharedPreferences("Fover", Context.MODE_PRIVATE)
            val hasNote = sp.getBoolean("sleep", false)
            // Views may only be changed on the main thread, so the result read on CommonPool is
            // applied inside launch(UI).
            launch(UI) {
                if (hasNote) {
                    val str = sp.getString("sleep_str", "")
                    //设置闹钟
                    alarmSleepTv?.text = str
                    alarmSleepTv?.visibility = View.VISIBLE
                    alarmSleepSwitch.isChecked = true
                    alarmSleepSwitch.isEnabled = true
                    alarmSleepSwitch.isClickable = true
                    setAlarm(333, str!!, "sleep")
                } else {
                    // A missing key reads as false and lands here, leaving the switch locked off.
                    alarmSleepTv?.visibility = View.GONE
                    alarmSleepSwitch.isChecked = false
                    alarmSleepSwitch.isEnabled = false
                    alarmSleepSwitch.isClickable = false
                }
            }
        }
    }
}
