/*
 * Copies the saved "yimaStart" and "yimaDelay" flags from the "Fover" preferences onto the two
 * switches. The flags are read on CommonPool and applied on the UI thread.
 */
package com.velmedex.dayima.logic

import android.content.Context
import android.widget.Switch
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext

/**
 * @Description: 检查经期开始与经期延迟通知是否打开
 */
internal fun AlarmLogic.checkStartAndDelayNotify(
    alarmYimaStartSwitch: Switch,
    alarmYimaDelaySwitch: Switch
) {
    launch {
        withContext(CommonPool) {
            val sp = activity.getSharedPreferences("Fover", Context.MODE_PRIVATE)
            // Either key that was never saved reads as false, so its switch shows unchecked.
            val yimaStartStatus = sp.getBoolean("yimaStart", false)
            val yimaDelayStatus = sp.getBoolean("yimaDelay", false)
            // Switch state must be set on the main thread, hence the hop back to UI.
            launch(UI) {
                alarmYimaStartSwitch.isChecked = yimaStartStatus
                alarmYimaDelaySwitch.isChecked = yimaDelayStatus
            }
        }
    }
}
