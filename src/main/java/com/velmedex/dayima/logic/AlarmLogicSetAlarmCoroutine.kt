/*
 * Schedules an alarm off the main thread: the constructor keeps the "hour:minute" text, id and
 * message, and invoking the object suspends while CommonPool parses the time and hands it to
 * AlarmManagerUtil.setAlarm.
 */
package com.velmedex.dayima.logic

import com.velmedex.dayima.utils.AlarmManagerUtil
import com.velmedex.dayima.utils.loge
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.withContext

/**
 * @see AlarmLogic.setAlarm
 * @param time 时间, 格式 "小时:分钟"
 * @param id 闹铃id
 * @param message 闹铃内容
 * */
internal class AlarmLogicSetAlarmCoroutine(
    private val logic: AlarmLogic,
    private val time: String,
    private val id: Int,
    private val message: String
    ) {

    suspend operator fun invoke() = withContext(CommonPool) {
        // For example, "07:30" gives hour 7 and minute 30; text without a colon throws at
        // split[1], and non-numeric parts throw NumberFormatException.
        val split = time.split(":")
        val hour = split[0].toInt()
        val minute = split[1].toInt()
        AlarmManagerUtil.setAlarm(logic.activity, 1,
            hour, minute,
            id,
            0,
            message, 1)
        loge("set alarm call $hour $minute $message id is $id")
    }
}
