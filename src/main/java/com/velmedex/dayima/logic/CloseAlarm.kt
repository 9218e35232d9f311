/*
 * Cancels the alarm with the given id through AlarmManagerUtil, running on the CommonPool
 * dispatcher.
 */
package com.velmedex.dayima.logic

import com.velmedex.dayima.utils.AlarmManagerUtil
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.withContext

suspend fun AlarmLogic.closeAlarm(id: Int) {
    withContext(CommonPool) {
        AlarmManagerUtil.cancelAlarm(activity, id)
    }
}
