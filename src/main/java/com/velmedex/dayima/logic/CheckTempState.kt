/*
 * Syncs the temperature reminder with the "temp" flag in the "Fover" preferences. When the flag is
 * set, it shows the saved "temp_str" text, checks and enables the switch, and calls setAlarm with
 * id 444 and that text. Otherwise it hides the text and leaves the switch off and unusable. The
 * view changes run in a coroutine launched on the UI context.
 */
package com.velmedex.dayima.logic

import android.content.Context
import android.view.View
import android.widget.Switch
import android.widget.TextView
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext
import kotlinx.coroutines.experimental.android.UI

suspend fun AlarmLogic.checkTempState(alarmTempTv: TextView, alarmTempSwitch: Switch) {
    val sp = activity.getSharedPreferences("Fover", Context.MODE_PRIVATE)
    // A missing flag reads as false, so the hidden, disabled path is the default.
    val hasNote = sp.getBoolean("temp", false)
    
    withContext(CommonPool) {
        launch(UI) {
            if (hasNote) {
                val string = sp.getString("temp_str", "")
                alarmTempTv.text = string
                alarmTempTv.visibility = View.VISIBLE
                // 设置开关为开启状态
                alarmTempSwitch.isChecked = true
                alarmTempSwitch.isEnabled = true
                alarmTempSwitch.isClickable = true
                // 设置闹钟
                setAlarm(444, string!!, "temp")
            } else {
                alarmTempTv.visibility = View.GONE
                // 设置开关为关闭状态
                alarmTempSwitch.isChecked = false
                alarmTempSwitch.isEnabled = false
                alarmTempSwitch.isClickable = false
            }
        }
    }
}
