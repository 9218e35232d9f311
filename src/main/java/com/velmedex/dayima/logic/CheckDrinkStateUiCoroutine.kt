/*
 * Reads the drink flag from the "Fover" preferences on the calling thread, then launches a UI job
 * that either shows the saved text, enables the switch and schedules the drink alarm, or hides the
 * text and disables the switch. The Job is returned without being awaited.
 */
package com.velmedex.dayima.logic

import android.content.Context
import android.view.View
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

/**
 * Loads the drink settings and updates the views and the drink alarm on the UI thread.
 */
class CheckDrinkStateUiCoroutine(private val outer:CheckDrinkStateCoroutine) {
    operator fun invoke():Job{
        val sp = outer.logic.activity.getSharedPreferences("Fover",Context.MODE_PRIVATE)
        val drink = sp.getBoolean("drink", false)
        return launch(UI) {
            if (drink){
                // If no drink text was saved, the text view shows empty.
                outer.alarm_drink_tv?.text = sp.getString("drink_str","")
                outer.alarm_drink_tv?.visibility = View.VISIBLE
                outer.alarm_drink_swtich.isChecked=true
                outer.alarm_drink_swtich.isEnabled = true
                outer.alarm_drink_swtich.isClickable=true
                // If times and interval were never saved, they default to 0, so setDrinkAlarm then
                // gets 0, 0, 0.
                val startT = sp.getInt("startTime",0)
                val endT = sp.getInt("endTime",0)
                val interval = sp.getInt("interval",0)
                outer.logic.setDrinkAlarm(startT,endT,interval,111)
            }else{
                outer.alarm_drink_tv?.visibility = View.GONE
                outer.alarm_drink_swtich.isChecked=false
                outer.alarm_drink_swtich.isEnabled = false
                outer.alarm_drink_swtich.isClickable=false
            }
        }
    }
}
