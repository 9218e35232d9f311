/*
 * Stores a sleep alarm in the "Fover" preferences from a coroutine on CommonPool, with its flag on
 * and its time as hour, colon and generateNumber(minute), then passes the views to
 * checkSleepState.
 */
package com.velmedex.dayima.logic

import android.content.Context
import android.widget.Switch
import android.widget.TextView
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext

fun AlarmLogic.applySleep(hour: Int, minute: Int, alarmSleepTv: TextView, alarmSleepSwitch: Switch) {
    launch {
        withContext(CommonPool) {
            with(activity.getSharedPreferences("Fover", Context.MODE_PRIVATE).edit()) {
                putBoolean("sleep", true)
                putString("sleep_str", "$hour:${generateNumber(minute)}")
                // apply() updates the in-memory preferences at once, so reads that follow see the
                // new values.
                apply()
            }
            checkSleepState(alarmSleepTv, alarmSleepSwitch)
        }
    }
}
