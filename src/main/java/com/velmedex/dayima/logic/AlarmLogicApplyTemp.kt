/*
 * Stores a temp alarm in the "Fover" preferences from a coroutine on CommonPool, with its flag on
 * and its time as hour, colon and generateNumber(minute), then passes the views to checkTempState.
 */
package com.velmedex.dayima.logic

import android.content.Context
import android.widget.Switch
import android.widget.TextView
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext

fun AlarmLogic.applyTemp(hour: Int, minute: Int, alarmTempTv: TextView, alarmTempSwitch: Switch) {
    launch {
        withContext(CommonPool) {
            with(activity.getSharedPreferences("Fover", Context.MODE_PRIVATE).edit()) {
                putBoolean("temp", true)
                putString("temp_str", "$hour:${generateNumber(minute)}")
                // apply() writes to disk later, but the in-memory values change at once, so a read
                // right after sees them.
                apply()
            }
            checkTempState(alarmTempTv, alarmTempSwitch)
        }
    }
}
