/*
 * Runs the first setup step: three wheel pickers choose a year, a month and a day, and the next
 * button passes the chosen date to WelcomeSecondActivity as int extras. Changing the year or month
 * wheel rebuilds the day wheel so that its length matches that month. The activity stays open
 * behind the next screen until an InitFinishAndCloseSelf event arrives on RxBus and finishes it.
 * The subscription is disposed in onDestroy.
 */
package com.velmedex.dayima

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.aigestudio.wheelpicker.WheelPicker
import com.velmedex.dayima.event.InitFinishAndCloseSelf
import com.velmedex.dayima.utils.RxBus
import com.velmedex.dayima.utils.applySpToPx

import io.reactivex.disposables.Disposable

import org.joda.time.DateTime

class WelComeFirstActivity : BaseWelcomeActivity() {

    private var mRxBus: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The inflated view goes into the base shell, so super.onCreate must run first to set up
        // the shell layout.
        setLayout(inflateView(R.layout.activtiy_welcome_first))
        init()
    }

    private fun init() {
        findViewById<WheelPicker>(R.id.welcome_1st_year).run {
            isAtmospheric = true
            visibleItemCount = 3
            data = generatorYears()

            selectedItemPosition = 2

            itemTextSize = this@WelComeFirstActivity.applySpToPx(16f).toInt()
            setItemTextColor(Color.parseColor("#FB5363"))
            // Rebuilds the day list from the new year position and the month wheel's current
            // position.
            setOnItemSelectedListener { _, _, position ->
                this@WelComeFirstActivity.findViewById<WheelPicker>(R.id.welcome_1st_day)
                        .data = generatorDays(defineDays(position, this@WelComeFirstActivity.findViewById<WheelPicker>(R.id.welcome_1st_month).currentItemPosition))
            }
        }
        findViewById<WheelPicker>(R.id.welcome_1st_month)
                .run {
                    isAtmospheric = true
                    visibleItemCount = 3
                    data = generatorMonths()

                    // Wheel positions are zero-based, so current month 3 selects index 2, the
                    // third label.
                    selectedItemPosition = getCurrentMonth()

                    itemTextSize = this@WelComeFirstActivity.applySpToPx(16f).toInt()
                    setItemTextColor(Color.parseColor("#FB5363"))
                    setOnItemSelectedListener { _, _, position ->
                        this@WelComeFirstActivity.findViewById<WheelPicker>(R.id.welcome_1st_day).data = generatorDays(defineDays(this@WelComeFirstActivity.findViewById<WheelPicker>(R.id.welcome_1st_year).currentItemPosition, position))
                    }
                }

        findViewById<WheelPicker>(R.id.welcome_1st_day)
                .run {
                    isAtmospheric = true
                    visibleItemCount = 3
                    // The first list already fits the month and year shown.
                    data = generatorDays(defineDays(this@WelComeFirstActivity.findViewById<WheelPicker>(R.id.welcome_1st_year).currentItemPosition, getCurrentMonth()))

                    // The same zero-based shift applies here: day 15 of the month selects index
                    // 14.
                    selectedItemPosition = getCurrentDay()

                    itemTextSize = this@WelComeFirstActivity.applySpToPx(16f).toInt()
                    setItemTextColor(Color.parseColor("#FB5363"))
                }

        findViewById<ImageView>(R.id.welcome_1st_next).setOnClickListener {

            // Positions are turned back into values. Year position 0 maps to the first listed year
            // and any other position to the second, while month and day add 1, so month index 2
            // sends 3.
            val year = if (findViewById<WheelPicker>(R.id.welcome_1st_year).currentItemPosition == 0) 2017 else 2018
            val month = findViewById<WheelPicker>(R.id.welcome_1st_month).currentItemPosition + 1
            val day = findViewById<WheelPicker>(R.id.welcome_1st_day).currentItemPosition + 1

            val intent = Intent(this, WelcomeSecondActivity::class.java)
            intent.putExtra("year", year)
            intent.putExtra("month", month)
            intent.putExtra("day", day)
            startActivity(intent)
        }

        registerRxbus()
    }

    private fun registerRxbus() {
        mRxBus = RxBus.get().toFlowable()
                .subscribe {
                    if (it is InitFinishAndCloseSelf)
                        finish()
                }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ?. call skips dispose if the subscription was never created.
        mRxBus?.dispose()
    }

    private fun getCurrentMonth(): Int {
        return DateTime().monthOfYear().get() - 1
    }

    private fun getCurrentDay(): Int {
        return DateTime().dayOfMonth().get() - 1
    }

    /**
     * Maps a year position to its year and a zero-based month position to that month's length. For
     * example, position 1 gives month 2, which has 28 days in either listed year because neither
     * is a leap year. Any other year position leaves days at 0, and generatorDays turns that into
     * an empty list.
     */
    private fun defineDays(yearPosition: Int, position: Int): Int {
        var days = 0
        when (yearPosition) {
            0 -> {
                days = getMonthDays(2017, position + 1)
            }
            1 -> {
                days = getMonthDays(2018, position + 1)
            }
        }
        return days
    }

    private fun inflateView(layoutId: Int): View {
        return LayoutInflater.from(this)
                .inflate(layoutId, null, false)
    }

    private fun getMonthDays(year: Int, month: Int): Int {
        // Builds a moment on the 1st of the month and asks for the largest day-of-month in that
        // month, so month 4 gives 30.
        return DateTime(year, month, 1, 1, 1, 1, 1).dayOfMonth().getMaximumValue()
    }

    /**
     * Labels are the number plus 年, so index 0 is the first year, which is what the next button
     * assumes.
     */
    private fun generatorYears(): List<String> {
        val list = ArrayList<String>()
        for (i in 2017..2018) {
            list.add("$i"+"年")
        }
        return list
    }

    private fun generatorMonths(): List<String> {
        val list = ArrayList<String>()
        for (i in 1..12) {
            list.add("$i"+"月")
        }
        return list
    }

    /**
     * With max 0 the range 1..0 is empty, so an empty list is returned.
     */
    private fun generatorDays(max: Int): List<String> {
        val list = ArrayList<String>()
        for (i in 1..max) {
            list.add("$i"+"日")
        }
        return list
    }
}
