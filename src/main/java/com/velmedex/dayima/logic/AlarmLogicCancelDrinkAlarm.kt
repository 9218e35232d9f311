package com.velmedex.dayima.logic

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext

fun AlarmLogic.cancelDrinkAlarm(id: Int) {
    launch {
        withContext(CommonPool) {
            // One range for each interval's request codes, as setDrinkAlarm numbers them from id.
            for (i in id + 999..id + 1048) closeAlarm(i)
            for (i in id + 1999..id + 2024) closeAlarm(i)
            for (i in id + 2999..id + 3012) closeAlarm(i)
            for (i in id + 3999..id + 4008) closeAlarm(i)
        }
    }
}
