/*
 * Follows the drink check but for the "drug" flag: the preference read runs on the caller's
 * thread, and the launched UI job either shows the saved text, enables the switch and sets alarm
 * 222, or hides the text and disables the switch.
 */
package com.velmedex.dayima.logic

import android.content.Context
import android.view.View
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

/**
 * Loads the drug settings and updates the views and the drug alarm on the UI thread.
 */
class CheckDrugStateUiCoroutine(private val outer:CheckDrugStateCoroutine) {
    operator fun invoke(): Job {
        val sp = outer.logic.activity.getSharedPreferences("Fover", Context.MODE_PRIVATE)
        val drug = sp.getBoolean("drug", false)
        return launch(UI) {
            if (drug){
                val drugStr = sp.getString("drug_str","")
                outer.alarm_drug_tv?.text =drugStr
                outer.alarm_drug_tv?.visibility = View.VISIBLE
                outer.alarm_drug_swtich.isChecked=true
                outer.alarm_drug_swtich.isEnabled = true
                outer.alarm_drug_swtich.isClickable=true
                // If drug_str was never saved, getString returns the empty default, so the alarm
                // receives an empty text.
                outer.logic.setAlarm(222,drugStr!!,"drug")
            }else{
                outer.alarm_drug_tv?.visibility = View.GONE
                outer.alarm_drug_swtich.isChecked=false
                outer.alarm_drug_swtich.isEnabled = false
                outer.alarm_drug_swtich.isClickable=false
            }
        }
    }
}
