/*
 * Fills a home screen with today's date and the phase of a menstrual cycle that today falls in,
 * working from the most recent stored record. setupRoundView reads that record off the main
 * thread. It hands the record's start date, period length and cycle length to yimaSeek, which
 * walks day by day to sort every day of the current month into period, safe or ovulation lists. It
 * then switches to the UI thread to push those lists and the chosen status into RoundCycleView and
 * the status labels. Day numbers in these lists are zero-based, so the 1st of the month is 0.
 */
package com.velmedex.dayima.logic

import android.app.Activity
import android.content.Context.MODE_PRIVATE
import android.graphics.Color
import android.widget.TextView
import com.velmedex.dayima.R
import com.velmedex.dayima.db.MyDataBase
import com.velmedex.dayima.utils.dip2px
import com.velmedex.dayima.utils.sendNotification
import com.velmedex.dayima.view.roundcycle.RoundCycleView
import java.util.LinkedList
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext
import kotlinx.coroutines.experimental.android.UI
import org.joda.time.DateTime

class HomePageLogic(val activity : Activity){
    /**
     * setCompoundDrawables uses the drawable's existing bounds, so setBounds must come first; here
     * the heart is a 20dp square on the left side.
     */
    fun setupTodayIcon(today_text :TextView) {
        val drawable = today_text.context.resources.getDrawable(R.mipmap.ic_heart)
        drawable.setBounds(0,0,activity.dip2px(20).toInt(),activity.dip2px(20).toInt())
        today_text.setCompoundDrawables(drawable,null,null,null)
    }

    fun setupButtonIcon(btn_record :TextView) {
        val drawable = btn_record.context.resources.getDrawable(R.mipmap.ic_record)
        drawable.setBounds(0,0,activity.dip2px(21).toInt(),activity.dip2px(21).toInt())
        btn_record.setCompoundDrawables(drawable,null,null,null)
    }

    fun setupRoundView(roundCycleView: RoundCycleView, home_status :TextView, home_status1 :TextView){
        // Database access runs on the background pool; view updates are posted back with
        // launch(UI) below because views may only be touched on the main thread.
        launch(CommonPool) {
            withContext(CommonPool) {
                val latest = MyDataBase.getInstance(activity).getYimaDao().getLatestRecord()
                // With no records, nothing is computed and the views keep their current state.
                if (latest.isEmpty()) return@withContext
                var datetime = DateTime(latest[0].startTime)
                // When the stored start lies in this month after the 1st, the walk starts one full
                // interval earlier, so the days before the start are classified by the previous
                // cycle; e.g. a start on the 10th with interval 28 begins the walk 28 days back,
                // in the prior month.
                if (datetime.year().get() == DateTime().year().get() &&
                        datetime.monthOfYear().get() == DateTime().monthOfYear().get() &&
                        datetime.dayOfMonth().get() > 1) {
                    datetime = datetime.minusDays(latest[0].interval!!)
                }
                // 获取日期
                val year = DateTime().year
                val month = DateTime().monthOfYear
                val yimaDays = LinkedList<Int>()
                val safeDays = LinkedList<Int>()
                val ovulationDays = LinkedList<Int>()
                // Both become last zero-based indices within a cycle: duration 5 and interval 28
                // give durations 4 and interval 27, so seekIndex runs from 0 to 27.
                val durations = latest[0].duration!! - 1
                val interval = latest[0].interval!! - 1
                // 计算本月各阶段的日期
                val arrays = yimaSeek(datetime, 0, year, month, yimaDays, safeDays, ovulationDays, durations, interval)
                var status = Status.Yima
                // 计算当前进度
                var today = DateTime().dayOfMonth().get()
                // Shifted to zero-based to match the day-1 values stored by yimaSeek.
                today -= 1
                // 只显示已经过去的标记
                val y = arrays[0].filter { i -> i < today }
                val s = arrays[1].filter { i -> i < today }
                val o = arrays[2].filter { i -> i < today }

                // If today is in none of the three lists, status stays Yima.
                if (arrays[0].contains(today)) {
                    status = Status.Yima
                } else if (arrays[1].contains(today)) {
                    status = Status.Safe
                } else if (arrays[2].contains(today)) {
                    status = Status.Ovulation
                }

                // Only when today is the first period day of this month and the "yimaStart"
                // preference is switched on.
                if (arrays.isNotEmpty() && arrays[0].isNotEmpty() && arrays[0][0] == today) {
                        var sp = activity.getSharedPreferences("Fover", MODE_PRIVATE)
                    if(sp.getBoolean("yimaStart",false)){
                        val now = DateTime()
                        val nowMonth = now.monthOfYear
                        val nowDay = now.dayOfMonth
                        // The "year-month-day" key makes the notification fire at most once per
                        // calendar day.
                        if(!sp.getBoolean("${now.year}-$nowMonth-$nowDay",false)){
                            activity.sendNotification("今天是您的月经期，注意不要吃太凉的东西哦~")
                            sp.edit().putBoolean("${now.year}-$nowMonth-$nowDay",true).apply()
                        }
                    }
                }
                // Each list is converted to an IntArray; all view setters run here on the main
                // thread.
                launch(UI) {
                    setupStatusTip(status, home_status, home_status1)
                    roundCycleView.yimaDays = arrays[0].toIntArray()
                    roundCycleView.safeDays = arrays[1].toIntArray()
                    roundCycleView.ovulationDays = arrays[2].toIntArray()
                    roundCycleView.hasYimaDays = y.toIntArray()
                    roundCycleView.hasSafeDays = s.toIntArray()
                    roundCycleView.hasOvulationDays = o.toIntArray()
                    roundCycleView.currentDay = today
                }
            }
        }
    }
    // 设置状态显示
    internal fun setupStatusTip(status: Status, home_status :TextView, home_status1 :TextView) {
        // Must run on the main thread, as it does from setupRoundView's UI block; each status sets
        // both labels' text and colour and the first label's background.
        when (status) {
            Status.Yima -> {
                home_status.setText("月经期")
                home_status1.setText("注意不要贪凉哦~")
                home_status.setTextColor(Color.parseColor("#FA828E"))
                home_status1.setTextColor(Color.parseColor("#FA828E"))
                home_status.setBackgroundResource(R.drawable.yima_shape)
            }
            Status.Safe -> {
                home_status.setText("安全期")
                home_status1.setText("安全期避孕有风险，\n 小主需谨慎~")
                home_status.setBackgroundResource(R.drawable.safe_shape)
                home_status.setTextColor(Color.parseColor("#A58EDE"))
                home_status1.setTextColor(Color.parseColor("#A58EDE"))
            }
            Status.Ovulation -> {
                home_status.setText("排卵期")
                home_status1.setText("此阶段容易受孕哦~")
                home_status.setBackgroundResource(R.drawable.ovulation_shape)
                home_status.setTextColor(Color.parseColor("#B5D669"))
                home_status1.setTextColor(Color.parseColor("#B5D669"))
            }
        }
    }

    /**
     * Recursively advances one day per call, adds each day of the target month to a list chosen by
     * its position seekIndex in the cycle, and stops on the first day of the following month. The
     * three lists are shared and mutated in place, so every call returns the same lists.
     */
    internal fun yimaSeek(datetime: DateTime, seekIndex: Int, targetYear: Int, targetMonth: Int,
                          yimaDays: LinkedList<Int>, safeDays: LinkedList<Int>, ovulationDays: LinkedList<Int>,
                              durations: Int, interval: Int): Array<LinkedList<Int>> {
        val year = datetime.year().get()
        val month = datetime.monthOfYear().get()
        val day = datetime.dayOfMonth().get()
        // 到达下个月的第一天时结束
        val nextMonth = DateTime(targetYear, targetMonth, 1, 0, 0).plusMonths(1)
        if (year == nextMonth.year && month == nextMonth.monthOfYear && day == 1) {
            return arrayOf(yimaDays, safeDays, ovulationDays)
        }

        // Days outside the target month still advance seekIndex but are not recorded. With
        // durations 4 and interval 27, indices 0–4 are period, 5–11 safe, 12–22 ovulation and
        // 23–27 safe again.
        if (year == targetYear && month == targetMonth) {
            if (seekIndex >= 0 && durations >= seekIndex) {
                yimaDays.add(day - 1)
            } else if (durations + 1 <= seekIndex && durations + 7 >= seekIndex) {
                safeDays.add(day - 1)
            } else if (durations + 8 <= seekIndex && durations + 18 >= seekIndex) {
                ovulationDays.add(day-1)
            } else if(durations + 19 <= seekIndex && interval >= seekIndex) {
                safeDays.add(day-1)
            }
        }

        // After the last index the cycle restarts at 0 on the next day, so a 28-day cycle repeats
        // every 28 days.
        if (seekIndex == interval) {
            yimaSeek(datetime.plusDays(1), 0, targetYear, targetMonth, yimaDays, safeDays, ovulationDays, durations, interval)
        } else {
            yimaSeek(datetime.plusDays(1), seekIndex + 1, targetYear, targetMonth, yimaDays, safeDays, ovulationDays, durations, interval)
        }

        // The recursive call's result is ignored; this return yields the same, already filled
        // lists.
        return arrayOf(yimaDays, safeDays, ovulationDays)
    }



    /**
     * Shows the full date as year年month月day日 and the day of the month alone in the second view.
     */
    fun setupCurrentTime(home_today_time :TextView,home_today_index :TextView){
        val time = DateTime()
        home_today_time.text = "${time.year().get()}年${time.monthOfYear().get()}月${time.dayOfMonth().get()}日"
        home_today_index.text = "${time.dayOfMonth().get()}"
    }

    /**
     * The three phases yimaSeek sorts days into; Safe covers both stretches on either side of
     * ovulation.
     */
    enum class Status {
        Yima,
        Safe,
        Ovulation
    }
}
