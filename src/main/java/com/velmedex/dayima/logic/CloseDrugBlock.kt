/*
 * Switches the drug alarm off: closes it through AlarmLogic on the background pool, clears the
 * "drug" flag in the "Fover" preferences, then hides the drug label.
 */
package com.velmedex.dayima.logic

import android.content.Context
import android.view.View
import android.widget.TextView
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext

internal class CloseDrugBlock(private val logic: AlarmLogic, private val alarmDrugTv: TextView) {

    suspend fun run() = withContext(CommonPool) {
        // 222 is the id checkDrugState sets the drug alarm with.
        logic.closeAlarm(222)
        logic.activity.getSharedPreferences("Fover", Context.MODE_PRIVATE).edit().putBoolean("drug", false).apply()
        // Android views may only change on the main thread, so hiding goes through UI.
        launch(UI) { alarmDrugTv.visibility = View.GONE }
    }

}
