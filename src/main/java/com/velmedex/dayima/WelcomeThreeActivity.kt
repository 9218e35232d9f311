/*
 * Third and last welcome step, where the user picks a cycle interval of 20 to 35 days. Start reads
 * year, month, day and duration from the incoming extras and opens HomeActivity with them plus the
 * interval. At the same time a worker thread saves the first period record and sets the FirstInit
 * flag in the "Fover" preferences. It then posts InitFinishAndCloseSelf through RxBus so the
 * earlier welcome page finishes, and closes this screen. startActivity does not wait for the
 * thread.
 */
package com.velmedex.dayima

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import com.velmedex.dayima.db.MyDataBase
import com.velmedex.dayima.db.YimaEntity
import com.velmedex.dayima.event.InitFinishAndCloseSelf
import com.velmedex.dayima.utils.RxBus
import com.velmedex.dayima.utils.applySpToPx

import kotlinx.android.synthetic.main.activtiy_welcome_three.*

import java.util.LinkedList

import kotlin.concurrent.thread

import org.joda.time.DateTime

class WelcomeThreeActivity : BaseWelcomeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout(inflateView(R.layout.activtiy_welcome_three))
        init()
    }

    private fun init() {
        welcome_3th_day.apply {
            isAtmospheric = true
            visibleItemCount = 3
            data = generatorDays()
            // Index 8 is 28 days, because the list starts at 20.
            setSelectedItemPosition(8)
            itemTextSize = this@WelcomeThreeActivity.applySpToPx(16f).toInt()
            setItemTextColor(Color.parseColor("#FB5363"))
        }

        welcome_3th_pre.setOnClickListener {
            finish()
        }

        welcome_3th_start.setOnClickListener {
            val list = getPreIntentInfo()
            val intent = Intent(this, HomeActivity::class.java)

            // These four pops must match the add order in getPreIntentInfo.
            val year = list.pop()
            val month = list.pop()
            val day = list.pop()
            val duration = list.pop()
            intent.putExtra("year", year)
            intent.putExtra("month", month)
            intent.putExtra("day", day)
            intent.putExtra("duration", duration)
            // Index 0 maps to 20 days.
            intent.putExtra("interval", welcome_3th_day.currentItemPosition + 20)

            // 将预先填写的日期存入数据库
                thread{

                    // This block runs on the thread started by thread{}, so the click handler
                    // returns and startActivity below can run before the record is written.
                    val dataBase = MyDataBase.getInstance(this)
                    val yimaDao = dataBase.getYimaDao()
                    // Joda months run 1 to 12, and the time is 01:01 in the default zone. A
                    // missing extra defaults to 0 for month or day, which Joda rejects with an
                    // exception on this thread.
                    val dateTime = DateTime(year, month, day, 1, 1)
                    val startTime = dateTime.millis
                    // The end time is the start plus the duration in days: a start on the 1st with
                    // duration 7 ends on the 8th at 01:01.
                    val endTime = dateTime.plusDays(duration).millis
                    val record = YimaEntity().apply {
                        this.startTime = startTime
                        this.endTime = endTime
                        // Uses the same index plus 20 conversion as the "interval" extra.
                        this.interval = welcome_3th_day.currentItemPosition + 20
                        this.duration = duration
                        this.birthControl = false
                    }

                    yimaDao.addRecord(record)

                    //修改首次初始化状态
                    getSharedPreferences("Fover", Context.MODE_PRIVATE).edit()
                            .putBoolean("FirstInit", true).apply()

                    //关闭自己
                    welcome_3th_start.postDelayed({
                        // postDelayed runs this on the main thread after 100 ms. Subscribers such
                        // as WelcomeSecondActivity finish when they receive this event.
                        RxBus.get().post(InitFinishAndCloseSelf())
                        finish()
                    },100)

                }

            startActivity(intent)
        }
    }

    /**
     * The order of the adds is the contract for the pop calls in the Start handler.
     */
    fun getPreIntentInfo(): LinkedList<Int> {
        val list = LinkedList<Int>()
        list.add(intent.getIntExtra("year", 0))
        list.add(intent.getIntExtra("month", 0))
        list.add(intent.getIntExtra("day", 0))
        list.add(intent.getIntExtra("duration", 0))
        return list
    }

    private fun generatorDays(): List<String> {
        val list = mutableListOf<String>()
        // Builds 16 labels, and label i sits at index i - 20.
        for (i in 20..35) {
            list.add("$i" + "天")
        }
        return list
    }

    private fun inflateView(id: Int): View {
        return LayoutInflater.from(this).inflate(id, null, false)
    }
}
