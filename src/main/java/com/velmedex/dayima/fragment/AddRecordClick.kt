/*
 * Handles a tap on the add-record button by reading the newest stored record on a background
 * coroutine. If that record started in the current calendar month, a confirmation dialog is shown
 * on the UI thread. Otherwise a new record starting now is stored, with its interval and duration
 * averaged over all records, and an update event is posted.
 */
package com.velmedex.dayima.fragment

import android.view.View
import com.velmedex.dayima.app.MyApplication
import com.velmedex.dayima.db.MyDataBase
import com.velmedex.dayima.db.YimaEntity
import com.velmedex.dayima.event.SettingUpdateRecord
import com.velmedex.dayima.utils.RxBus
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext
import org.joda.time.DateTime

/**
 * 添加记录按钮的点击事件
 */
class AddRecordClick(val fragment: CalendarFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        launch(CommonPool) {
            withContext(CommonPool) {
                val db = MyDataBase.getInstance(MyApplication.instance!!.applicationContext)
                val yimaDao = db.getYimaDao()
                // Takes the first element, so at least one record must exist or this throws.
                val latestRecord = yimaDao.getLatestRecord()[0]
                val latestYm = DateTime(latestRecord.startTime)
                val current = DateTime()

                // Year and month are compared together, so March of last year does not match March
                // of this year.
                if (latestYm.year == current.year && latestYm.monthOfYear == current.monthOfYear) {
                    //数据库记录的月份和当前月份相同
                    launch(UI) { showConfirmDialog(fragment) }
                } else {
                    val allRecord = yimaDao.getAllRecord()
                    var totalInterval = 0
                    var totalDuration = 0
                    for (item in allRecord) {
                        // The non-null assertions throw if any record lacks an interval or
                        // duration.
                        totalInterval += item.interval!!
                        totalDuration += item.duration!!
                    }

                    val now = DateTime()

                    val yima = YimaEntity()
                    yima.startTime = now.millis
                    yima.birthControl = false
                    // Integer division truncates, e.g. intervals 28 and 29 sum to 57 and average
                    // to 28.
                    yima.interval = totalInterval / allRecord.size
                    yima.duration = totalDuration / allRecord.size
                    yimaDao.addRecord(yima)
                    // Posted only after the insert, so listeners reload with the new record
                    // present.
                    RxBus.get().post(SettingUpdateRecord())
                }
            }
        }
    }
}
