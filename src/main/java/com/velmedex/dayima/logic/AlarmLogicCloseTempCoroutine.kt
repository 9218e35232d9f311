package com.velmedex.dayima.logic

import android.widget.TextView
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.withContext

/**
 * 关闭体温闹铃
 * @see AlarmLogic.closeTemp
 * */
internal class AlarmLogicCloseTempCoroutine(private val logic: AlarmLogic,
    private val alarmTempTv: TextView) {

    /**
     * Suspends the caller until CloseTempBlock finishes on the CommonPool background pool.
     */
    suspend operator fun invoke() = withContext(CommonPool) {

        CloseTempBlock(logic,alarmTempTv).run()
    }
}
