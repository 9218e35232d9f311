/*
 * Turns off the drink reminder by clearing the "drink" flag in "Fover", calling cancelDrinkAlarm
 * with id 111, and hiding the time text.
 */
package com.velmedex.dayima.logic

import android.content.Context
import android.view.View
import android.widget.TextView
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext
import kotlinx.coroutines.experimental.android.UI

suspend fun AlarmLogic.closeDrink(alarmDrinkTv: TextView) {
    withContext(CommonPool) {
        // 修改偏好存储
        val pref = activity.getSharedPreferences("Fover", Context.MODE_PRIVATE)
        pref.edit().putBoolean("drink", false).apply()
        // 取消闹钟
        cancelDrinkAlarm(111)
        // Views must be changed on the main thread, so this step leaves CommonPool for the UI
        // context.
        launch(UI) {
            // 隐藏时间提示文本
            alarmDrinkTv.visibility = View.GONE
        }
    }
}
