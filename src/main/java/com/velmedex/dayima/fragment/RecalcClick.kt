/*
 * Reworks the newest record off the main thread. If it started this calendar month, its duration
 * is stretched to end today. Otherwise the fragment's preYimaSeek projects this month's start from
 * the last start and stored interval. Once that day has arrived, a new record running from it to
 * today is added. An update event follows either write, but none is posted when the projected
 * start is still ahead.
 */
package com.velmedex.dayima.fragment

import android.view.View
import com.velmedex.dayima.app.MyApplication
import com.velmedex.dayima.db.MyDataBase
import com.velmedex.dayima.db.YimaEntity
import com.velmedex.dayima.event.SettingUpdateRecord
import com.velmedex.dayima.utils.RxBus
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext
import org.joda.time.DateTime
import java.util.LinkedList

/**
 * 重新计算点击事件
 */
class RecalcClick(private val fragment: CalendarFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        launch(CommonPool) {
            withContext(CommonPool) {
                //规则：取数据库记录和当前月份比，如果月份相同，就直接修改经期长度，否则推算本月的经期开始日并添加一条新的记录
                val now = DateTime()
                val curYear = now.year
                val curMonth = now.monthOfYear

                val db = MyDataBase.getInstance(MyApplication.instance!!.applicationContext)
                val yimaDao = db.getYimaDao()
                val latestRecord = yimaDao.getLatestRecord()[0]
                val latestYm = DateTime(latestRecord.startTime)
                val recYear = latestYm.year
                val recMonth = latestYm.monthOfYear

                if (curYear == recYear && curMonth == recMonth) {
                    //数据库记录的月份和当前月份相同
                    val duration = now.dayOfMonth - latestYm.dayOfMonth + 1
                    latestRecord.duration = duration
                    yimaDao.updateRecord(latestRecord)
                } else {
                    //推算本月的经期开始日
                    val lastYM = DateTime(latestRecord.startTime)
                    // Uses the first date preYimaSeek returns as the projected start, passing the
                    // stored interval less one and an empty list.
                    val lastYi = fragment.preYimaSeek(lastYM, now.year, now.monthOfYear, latestRecord.interval!! - 1, LinkedList())[0]
                    // Only day-of-month values are compared, and returning here skips both the
                    // insert and the event.
                    if (lastYi.dayOfMonth > now.dayOfMonth) {
                        //推算的经期开始日还没到
                        return@withContext
                    }

                    //插入新纪录
                    val yima = YimaEntity()
                    yima.startTime = lastYi.millis
                    // Inclusive count from the projected start to today, as in the same-month
                    // branch.
                    yima.duration = now.dayOfMonth - lastYi.dayOfMonth + 1
                    // The new interval is the first value timeInterval yields between the previous
                    // start and the projected one.
                    yima.interval = fragment.timeInterval(DateTime(latestRecord.startTime), lastYi, 0, LinkedList())[0]
                    yimaDao.addRecord(yima)
                }
                // Reached by both branches, but not after the early return above.
                RxBus.get().post(SettingUpdateRecord())
            }
        }
    }

}
