/*
 * Switches the temperature alarm off: closes it through AlarmLogic on the background pool, clears
 * the "temp" flag in the "Fover" preferences, then hides the temperature label.
 */
package com.velmedex.dayima.logic

import android.content.Context
import android.view.View
import android.widget.TextView
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext

internal class CloseTempBlock(private val logic: AlarmLogic, private val alarmTempTv: TextView) {

    suspend fun run() = withContext(CommonPool) {
        // 444 is the id checkTempState sets the temperature alarm with.
        logic.closeAlarm(444)
        logic.activity.getSharedPreferences("Fover", Context.MODE_PRIVATE).edit().putBoolean("temp", false).apply()
        // Android views may only change on the main thread, so hiding goes through UI.
        launch(UI) { alarmTempTv.visibility = View.GONE }
    }

}
