/*
 * Shows a month calendar in a pager of three reused month views, and holds day-arithmetic helpers
 * that place period and ovulation days inside a given month. onViewCreated builds the previous,
 * current and next month views and hands them to CalendarPagerAdapter. On each page change it
 * rebuilds the two neighbours around the selected month and refreshes the title and the
 * birth-control check. generateCalendar loads month data on the UI coroutine dispatcher, while
 * birth-control checks and preference writes run on CommonPool. An RxBus subscription opens with
 * each created view and is disposed in onDestroyView; the list helpers mutate and return the list
 * they are given.
 */
package com.velmedex.dayima.fragment

import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.velmedex.dayima.R
import com.velmedex.dayima.adapter.CalendarPagerAdapter
import com.velmedex.dayima.utils.RxBus
import com.velmedex.dayima.view.canlendar.CalendarSView

import io.reactivex.disposables.Disposable

import java.util.LinkedList

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.android.UI

import org.joda.time.DateTime

class CalendarFragment : BaseFragment() {
    /**
     * Assigned in onViewCreated, so reading it earlier throws because it is lateinit.
     */
    lateinit var biyum_tv: TextView
    /**
     * Set only between onAttach and onDetach; generateCalendar's default view and
     * updateBirthControl both dereference it.
     */
    var mActivity: AppCompatActivity? = null
    private var mRootView: View? = null
    /**
     * Holds the three initial month views; it is cleared before refilling so a recreated view does
     * not accumulate extra entries.
     */
    private val calendarViews = LinkedList<CalendarSView>()
    /**
     * Subscription opened in registerRxbus and disposed in onDestroyView, so each created view
     * holds exactly one.
     */
    private lateinit var mRxBus: Disposable
    private lateinit var adapter: CalendarPagerAdapter


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must be an AppCompatActivity, otherwise this cast throws.
        mActivity = context as AppCompatActivity
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Starts the birth-control check for the current month before any page is selected.
        checkBirthControl(DateTime())
        biyum_tv = getView()!!.findViewById(R.id.calendar_biyum_tv)
        getView()!!.findViewById<ImageView>(R.id.calendar_back).setOnClickListener(BackToHomeClickListener)
        getView()!!.findViewById<ConstraintLayout>(R.id.calendar_biyum).setOnClickListener(BirthControlClickListener(this))
        getView()!!.findViewById<ConstraintLayout>(R.id.calendar_start).setOnClickListener(AddRecordClick(this))
        getView()!!.findViewById<ConstraintLayout>(R.id.calendar_end).setOnClickListener(RecalcClick(this))

        adapter = CalendarPagerAdapter()

        //生成前中后月份日历控件
        calendarViews.clear()
        // Slot order is previous, current, next month, so index 1 is the current month.
        calendarViews.add(generateCalendar(DateTime().minusMonths(1)))
        calendarViews.add(generateCalendar(DateTime()))
        calendarViews.add(generateCalendar(DateTime().plusMonths(1)))

        adapter.setData(calendarViews)
        getView()!!.findViewById<ViewPager>(R.id.calendar_view_pager).adapter = adapter
        // 1073741824 % 3 is 1, so the first page maps to the current month's view at index 1.
        getView()!!.findViewById<ViewPager>(R.id.calendar_view_pager).currentItem = 1073741824
        getView()!!.findViewById<ViewPager>(R.id.calendar_view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Position modulo 3 picks one of the three views, so the adapter list always stays
                // three long.
                val curDateTime = adapter.getData()[position % 3].date
                getView()!!.findViewById<TextView>(R.id.calendar_date).text = "${curDateTime.year}年${curDateTime.monthOfYear}月"

                val preDate = curDateTime.minusMonths(1)
                val nextDate = curDateTime.plusMonths(1)
                val preYimaView = generateCalendar(preDate)
                val nextYimaView = generateCalendar(nextDate)
                val views = adapter.getData()
                checkBirthControl(curDateTime)
                // The selected view is kept, position+1 gets the next month and position-1 the
                // previous one. For example, moving from slot 1 to slot 2 keeps views[2], puts the
                // following month in slot 0 and the month before in slot 1.
                when (position % 3) {
                    0 -> adapter.setData(listOf(views[0], nextYimaView, preYimaView))
                    1 -> adapter.setData(listOf(preYimaView, views[1], nextYimaView))
                    2 -> adapter.setData(listOf(nextYimaView, preYimaView, views[2]))
                }
            }
        })
        //设置初始日期
        getView()!!.findViewById<TextView>(R.id.calendar_date).text = "${DateTime().year}年${DateTime().monthOfYear}月"

        //注册RxBus监听者
        registerRxbus()
    }

    /**
     *注册RxBus监听者
     */
    private fun registerRxbus() {
        // Runs again whenever the view is recreated, after onDestroyView disposed the previous
        // subscription.
        mRxBus = RxBus.get().toFlowable().subscribe(RxbusConsumer(this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mRxBus.dispose()
    }

    //计算两个日期距离几天
    fun timeInterval(startDateTime: DateTime,
                     endDatetime: DateTime,
                     counter: Int = 0,
                     list: LinkedList<Int>): LinkedList<Int> {
        // Counts days by stepping start forward one day per recursive call until the year, month
        // and day match, so time of day is ignored. From the 30th of a 31-day month to the 2nd of
        // the next, the counter ends at 3. End must not fall before start, and recursion depth
        // equals the day count.
        val startYear = startDateTime.year
        val startMonth = startDateTime.monthOfYear
        val startDay = startDateTime.dayOfMonth

        val endYear = endDatetime.year
        val endMonth = endDatetime.monthOfYear
        val endDay = endDatetime.dayOfMonth

        if (startYear == endYear && startMonth == endMonth && startDay == endDay) {
            list.add(counter)
        } else {
            timeInterval(startDateTime.plusDays(1), endDatetime, counter + 1, list)
        }

        return list
    }

    //生成日历表UI
    private fun generateCalendar(datetime: DateTime, calendarControl: CalendarSView = CalendarSView(mActivity)): CalendarSView {
        // The last day comes from the month's maximum, which is 28 for a non-leap February. The
        // range runs from the 1st at 00:00:00.000 to that day at 23:59:59.999 in the default time
        // zone.
        val maxDayCount = datetime.dayOfMonth().maximumValue
        val curYear = datetime.year
        val curMonth = datetime.monthOfYear
        val startTime = DateTime(curYear, curMonth, 1, 0, 0, 0).millis
        val endTime = DateTime(curYear, curMonth, maxDayCount, 23, 59, 59, 999).millis

        // Returns the view at once; its data is filled in later on the UI coroutine. Passing an
        // existing view, as reloadCalendar does, refills it in place.
        launch(UI) { generateCalendarTask(this@CalendarFragment, startTime, endTime, calendarControl, datetime) }
        return calendarControl
    }

    //记录变化后重新载入各页的月份数据
    fun reloadCalendar() = adapter.getData().forEach { generateCalendar(it.date, it) }

    //显示那张月时显示该月备孕状况
    private fun checkBirthControl(datetime: DateTime) {
        val year = datetime.year
        val month = datetime.monthOfYear
        // Year and month are read here, so the background coroutine only receives plain ints.
        launch(CommonPool) { checkBirthControl(year, month) }
    }

    //检查精准日期是否是在该年该月内
    fun checkDateInMonth(datetime: DateTime, year: Int, month: Int): Boolean {
        // Compares only year and month; day and time are ignored.
        return datetime.year == year && datetime.monthOfYear == month
    }

    //在本地保存本月的备孕状态
    fun updateBirthControl(birthControl: Boolean) {
        // Always stores the state under today's month, not the month being shown. The key has no
        // zero padding, so March ends in "-3".
        val datetime = DateTime()
        val year = datetime.year
        val month = datetime.monthOfYear
        launch(CommonPool) {
            mActivity!!.getSharedPreferences("Fover", Context.MODE_PRIVATE).edit()
                    .putBoolean("$year-$month", birthControl).apply()
        }
    }

    //按周期间隔向后推算落在目标月的经期日期
    fun preYimaSeek(datetime: DateTime,
                    targetYear: Int,
                    targetMonth: Int,
                    interval: Int,
                    dataContainer: LinkedList<DateTime>): LinkedList<DateTime> {
        // Jumps interval days per call and records only the first date that lands in the target
        // month. The start must precede the target month, and an interval longer than that month
        // can step over it.
        val curYear = datetime.year

        if (targetMonth == datetime.monthOfYear && targetYear == curYear) {
            dataContainer.add(datetime)
        } else {
            preYimaSeek(datetime.plusDays(interval), targetYear, targetMonth, interval, dataContainer)
        }

        return dataContainer
    }

    //根据第一天的日期 反向查找剩余的经期时间
    fun findPreYima(year: Int,
                    month: Int,
                    list: LinkedList<Int>,
                    interval: Int,
                    durations: Int): LinkedList<Int> {
        // Takes the earliest day in the list, so the list must not be empty. It steps back one
        // interval and prepends the days of that earlier period that fall in the same month. With
        // list[0] = 30, interval 28 and durations 5, the days 2 to 6 are prepended, giving
        // 6,5,4,3,2,30. Each day is inserted at index 0, so these appear in descending order.
        val beginDate = list[0]
        val preDate = DateTime(year, month, beginDate, 0, 0).minusDays(interval)
        for (i in 0 until durations) {
            val date = preDate.plusDays(i)
            val dateYear = date.year
            val dateMonth = date.monthOfYear

            if (dateYear == year && dateMonth == month) {
                list.add(0, date.dayOfMonth)
            }
        }

        return list
    }

    //根据第一天日期 反向查找预排排卵日期
    fun findPreOvulation(year: Int, month: Int, list: LinkedList<Int>, interval: Int): LinkedList<Int> {
        if (list.size == 0) return list

        // Works like findPreYima with a fixed 10-day window, and returns unchanged on an empty
        // list.
        val beginDate = list[0]
        val preDate = DateTime(year, month, beginDate, 0, 0).minusDays(interval)
        val ovulations = 10
        for (i in 0 until ovulations) {
            val date = preDate.plusDays(i)
            val dateYear = date.year
            val dateMonth = date.monthOfYear

            if (dateYear == year && dateMonth == month) {
                list.add(0, date.dayOfMonth)
            }
        }

        return list
    }

    //根据最后一天的预测日期天数 补全剩余的经期时间
    fun findEndYima(year: Int,
                    month: Int,
                    list: LinkedList<Int>,
                    interval: Int,
                    durations: Int): LinkedList<Int> {
        if (list.size == 0) return list
        // The last entry is treated as the end of a period, so last − durations + 1 is its first
        // day. The next period starts interval days later, and only the days still in this month
        // are appended, in ascending order. With last = 5, durations 5 and interval 28 in a 31-day
        // month, it appends 29, 30 and 31.
        if (list[list.size - 1] - durations + 1 > 31) return list

        val beginDate = list[list.size - 1] - durations + 1
        val preDate = DateTime(year, month, beginDate, 0, 0).plusDays(interval)
        for (i in 0 until durations) {
            val date = preDate.plusDays(i)
            val dateYear = date.year
            val dateMonth = date.monthOfYear

            if (dateYear == year && dateMonth == month) {
                list.add(date.dayOfMonth)
            }
        }

        return list
    }

    //根据最后一天日期 向后查找预排排卵日期
    fun findEndOvulation(year: Int, month: Int, list: LinkedList<Int>, interval: Int): LinkedList<Int> {
        if (list.size == 0) return list

        // Assumes the last entry ends a 10-day window, so the window starts 9 days earlier. The
        // window one interval later is appended where it stays in the month.
        val beginDate = list[list.size - 1] - 10 + 1
        val preDate = DateTime(year, month, beginDate, 0, 0).plusDays(interval)
        for (i in 0 until 10) {
            val date = preDate.plusDays(i)
            val dateYear = date.year
            val dateMonth = date.monthOfYear

            if (dateYear == year && dateMonth == month) {
                list.add(date.dayOfMonth)
            }
        }

        return list
    }


    /**
     *预排经期的日期控件差
     * @param   datetime    查询的日期
     * @param   targetYear  目标年
     * @param   targetMonth 目标月
     * @param   yimaDays    存放结果的容器
     * @param   index       索引
     * @param   durations   经期几天
     */
    fun findYima(datetime: DateTime,
                 targetYear: Int,
                 targetMonth: Int,
                 yimaDays: LinkedList<Int>,
                 index: Int = 0,
                 durations: Int): LinkedList<Int> {
        // Walks one day per call and resets index to 0 outside the target month. It collects
        // consecutive target-month days until index reaches durations, or stops when it reaches
        // the next year or the following month. Starting on the 28th of the prior month with
        // durations 5, it yields 1 to 5. Recursive results are discarded because the list is
        // filled in place.
        val curYear = datetime.year
        val curMonth = datetime.monthOfYear
        val curDay = datetime.dayOfMonth

        if (index == durations) return yimaDays

        if (curYear == targetYear + 1) {
            return yimaDays
        }

        if (curYear == targetYear && curMonth == targetMonth + 1) return yimaDays

        if (curYear == targetYear && curMonth == targetMonth) {
            yimaDays.add(curDay)
            findYima(datetime.plusDays(1), targetYear, targetMonth, yimaDays, index + 1, durations)
        } else {
            findYima(datetime.plusDays(1), targetYear, targetMonth, yimaDays, 0, durations)
        }

        return yimaDays
    }

    /**
     *预排排卵的日期控件差
     * @param   datetime    查询的日期
     * @param   targetYear  目标年
     * @param   targetMonth 目标月
     * @param   ovulationDays    存放结果的容器
     * @param   index       索引
     * @param   durations   排卵几天
     */
    fun findOvulation(datetime: DateTime,
                              targetYear: Int,
                              targetMonth: Int,
                              ovulationDays: LinkedList<Int>,
                              index: Int = 0,
                              durations: Int = 10): LinkedList<Int> {
        // After recording the first target-month day, it continues through findYima with the same
        // index and durations, so the collection rules match findYima's.
        val curYear = datetime.year
        val curMonth = datetime.monthOfYear
        val curDay = datetime.dayOfMonth

        if (index == durations) return ovulationDays

        if (curYear == targetYear + 1) {
            return ovulationDays
        }

        if (curYear == targetYear && curMonth == targetMonth + 1) return ovulationDays

        if (curYear == targetYear && curMonth == targetMonth) {
            ovulationDays.add(curDay)
            findYima(datetime.plusDays(1), targetYear, targetMonth, ovulationDays, index + 1, durations)
        } else {
            findYima(datetime.plusDays(1), targetYear, targetMonth, ovulationDays, 0, durations)
        }

        return ovulationDays
    }

    /**
     * 查找本月经期
     * @param datetime  查询的日期
     * @param seekIndex 当前查询的天数
     * @param interval  间隔返回结果的时长
     * @param durations 经期最长几天
     * @return          用户本月总经期表和排卵日的日期
     */
    private fun yimaSeek(datetime: DateTime,
                         seekIndex: Int,
                         targetYear: Int,
                         targetMonth: Int,
                         yimaDays: LinkedList<Int>,
                         ovulationDays: LinkedList<Int>,
                         durations: Int,
                         interval: Int): Array<LinkedList<Int>> {
        // seekIndex counts days since a cycle start and wraps to 0 after reaching interval. Days
        // 0..durations go to yimaDays and days durations+8..durations+18 go to ovulationDays. Both
        // store curDay − 1, so the 1st is stored as 0. With durations 5 and interval 28, days 0–5
        // are period, 13–23 are ovulation, and day 28 restarts the cycle.
        val curYear = datetime.year().get()
        val curMonth = datetime.monthOfYear().get()
        val curDay = datetime.dayOfMonth().get()

        // Stops on the 1st of the month after the target, or in any later year.
        if (curYear == targetYear && curMonth == targetMonth + 1 && curDay == 1) {
            return arrayOf(yimaDays, ovulationDays)
        }

        if (curYear == targetYear + 1) {
            return arrayOf(yimaDays, ovulationDays)
        }

        if (curYear == targetYear && curMonth == targetMonth) {
            if (seekIndex in 0..(durations)) {
                yimaDays.add(curDay - 1)
            } else if (seekIndex in (durations + 8)..(durations + 18)) {
                ovulationDays.add(curDay - 1)
            }
        }

        if (seekIndex == interval) {
            yimaSeek(datetime.plusDays(1), 0, targetYear, targetMonth, yimaDays, ovulationDays, durations, interval)
        } else {
            yimaSeek(datetime.plusDays(1), seekIndex + 1, targetYear, targetMonth, yimaDays, ovulationDays, durations, interval)
        }

        return arrayOf(yimaDays, ovulationDays)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is cached and returned again on later calls, so onViewCreated rewires
        // its listeners each time.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_calendar, container, false)
        }
        return mRootView
    }
}
