package com.velmedex.dayima.logic

import android.widget.Switch
import android.widget.TextView
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.withContext

/**
 * Reads the drink alarm state on a background pool and applies it on the UI thread.
 */
class CheckDrinkStateCoroutine(val logic: AlarmLogic, val alarm_drink_tv: TextView?,
                               val alarm_drink_swtich: Switch) {
    suspend operator fun invoke() {
        // Starts the preference read on CommonPool and returns once the UI job is launched,
        // without waiting for the views to change.
        withContext(CommonPool) {
            CheckDrinkStateUiCoroutine(this@CheckDrinkStateCoroutine)()
        }
    }
}
