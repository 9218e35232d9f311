/*
 * Switches the sleep alarm off: closes it through AlarmLogic on the background pool, clears the
 * "sleep" flag in the "Fover" preferences, then hides the sleep label.
 */
package com.velmedex.dayima.logic

import android.content.Context
import android.view.View
import android.widget.TextView
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext

internal class CloseSleepBlock(private val logic: AlarmLogic, private val alarmSleepTv: TextView) {

    suspend fun run() = withContext(CommonPool) {
        // 333 is the id checkSleepState sets the sleep alarm with.
        logic.closeAlarm(333)
        logic.activity.getSharedPreferences("Fover", Context.MODE_PRIVATE).edit().putBoolean("sleep", false).apply()
        // Android views may only change on the main thread, so hiding goes through UI.
        launch(UI) { alarmSleepTv.visibility = View.GONE }
    }

}
