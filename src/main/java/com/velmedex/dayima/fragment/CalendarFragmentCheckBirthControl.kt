/*
 * Reads a per-month boolean flag from the "Fover" shared preferences on the CommonPool background
 * pool, then switches to the UI context to show the result in biyum_tv.
 */
package com.velmedex.dayima.fragment

import android.content.Context

import com.velmedex.dayima.app.MyApplication

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext

suspend fun CalendarFragment.checkBirthControl(year: Int, month: Int) {
    withContext(CommonPool) {
        // The key is the year, a dash and the unpadded month, so 2018 and 5 give "2018-5". A month
        // that was never stored reads as false.
        val isControl = MyApplication
                .instance!!
                .applicationContext
                .getSharedPreferences("Fover", Context.MODE_PRIVATE)
                .getBoolean(year.toString() + "-" + month, false)
        // The TextView is only touched inside the UI launch, because the preference read runs on
        // the background pool.
        launch(context = UI) {
            if (isControl)
                biyum_tv.text = "有"
            else
                biyum_tv.text = "无"
        }
    }
}
