package com.velmedex.dayima.logic

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext

fun AlarmLogic.cancelDrinkAlarm(id: Int) {
    launch {
        withContext(CommonPool) {
            // Ranges overlap, so low ids get closed repeatedly; an id above a bound skips that
            // loop.
            for (i in id..1048) closeAlarm(i)
            for (i in id..2024) closeAlarm(i)
            for (i in id..2012) closeAlarm(i)
            for (i in id..2008) closeAlarm(i)
        }
    }
}
