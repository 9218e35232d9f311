/*
 * Second welcome step, where the user picks a period length of 3 to 9 days on a wheel. Next passes
 * on the year, month and day extras it received, adds the chosen duration, and opens
 * WelcomeThreeActivity. The screen subscribes to RxBus and finishes itself when an
 * InitFinishAndCloseSelf event arrives, so it closes once setup completes on the next screen.
 */
package com.velmedex.dayima

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import com.velmedex.dayima.event.InitFinishAndCloseSelf
import com.velmedex.dayima.utils.RxBus
import com.velmedex.dayima.utils.applySpToPx

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activtiy_welcome_second.*

import java.util.LinkedList

/**
 * 引导页面第二页，选择月经持续天数
 * 持续3-9天
 */

class WelcomeSecondActivity : BaseWelcomeActivity() {

    /**
     * Held so that onDestroy can dispose the RxBus subscription, whose lambda captures this
     * activity.
     */
    private var mRxBus: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout(inflateView(R.layout.activtiy_welcome_second))
        init()
    }

    private fun init() {
        welcome_2nd_day.apply {
            isAtmospheric = true
            visibleItemCount = 3
            data = generatorDays()
            // The list starts at 3 days, so position 4 is "7天".
            setSelectedItemPosition(4)
            itemTextSize = this@WelcomeSecondActivity.applySpToPx(16f).toInt()
            setItemTextColor(Color.parseColor("#FB5363"))
        }

        welcome_2nd_next.setOnClickListener {
            // pop takes from the head, so the values come out in the order getPreIntentInfo added
            // them: year, month, day.
            val list = getPreIntentInfo()
            val intent = Intent(this, WelcomeThreeActivity::class.java)
            intent.putExtra("year", list.pop())
            intent.putExtra("month", list.pop())
            intent.putExtra("day", list.pop())
            // Turns the wheel index back into days: index 0 is 3 days, so index 4 gives 7.
            intent.putExtra("duration", welcome_2nd_day.currentItemPosition + 3)
            startActivity(intent)
        }

        welcome_2nd_pre.setOnClickListener {
            finish()
        }

        registerRxbus()
    }

    private fun registerRxbus() {
        mRxBus = RxBus.get()
                .toFlowable()
                .subscribe { o ->
                    if (o is InitFinishAndCloseSelf) {
                        finish()
                    }
                }
    }

    override fun onDestroy() {
        super.onDestroy()
        mRxBus?.dispose()
    }

    private fun getPreIntentInfo(): LinkedList<Int> {
        // A missing extra becomes 0.
        val list = LinkedList<Int>()
        list.add(intent.getIntExtra("year", 0))
        list.add(intent.getIntExtra("month", 0))
        list.add(intent.getIntExtra("day", 0))
        return list
    }

    private fun generatorDays(): List<String> {
        val list = mutableListOf<String>()
        // Builds seven labels, and label i sits at index i - 3.
        for (i in 3..9) {
            list.add("$i" + "天")
        }
        return list
    }

    private fun inflateView(id: Int): View {
        return LayoutInflater.from(this).inflate(id, null, false)
    }
}
