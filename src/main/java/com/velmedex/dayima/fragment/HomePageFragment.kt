/*
 * Drives the home screen: it shows the cycle ring and today's status through HomePageLogic, and
 * lets the user mark the start or end of a period from a RecordYiMaDialog. The start and end
 * callbacks run in CommonPool coroutines. They read the Yima records from MyDataBase, add or
 * update a YimaEntity, then post SettingUpdateRecord on RxBus. An RxBus subscription made in
 * onViewCreated redraws the ring on that event and dismisses the dialog on CancelEvent, and
 * onDestroyView disposes it. The root view is inflated once and kept, so each later onCreateView
 * returns the same view and onViewCreated binds its listeners again.
 */
package com.velmedex.dayima.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.velmedex.dayima.R
import com.velmedex.dayima.app.MyApplication
import com.velmedex.dayima.db.MyDataBase
import com.velmedex.dayima.db.YimaEntity
import com.velmedex.dayima.event.CancelEvent
import com.velmedex.dayima.event.SettingUpdateRecord
import com.velmedex.dayima.event.SwitchToCalendar
import com.velmedex.dayima.logic.HomePageLogic
import com.velmedex.dayima.utils.RxBus
import com.velmedex.dayima.utils.sendNotification
import com.velmedex.dayima.view.ConfirmDialog
import com.velmedex.dayima.view.RecordYiMaDialog
import com.velmedex.dayima.view.roundcycle.RoundCycleView
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext
import kotlinx.coroutines.experimental.android.UI
import org.joda.time.DateTime
import java.util.LinkedList

class HomePageFragment : BaseFragment() {
    private lateinit var mainRoundView: RoundCycleView
    /**
     * Holds the most recently opened record dialog, so that a CancelEvent can dismiss it.
     */
    private var dialog: RecordYiMaDialog? = null
    private var mActivity: AppCompatActivity? = null
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must be an AppCompatActivity, or this cast throws ClassCastException.
        mActivity = context as AppCompatActivity
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that the UI block in start() skips the ConfirmDialog once the fragment is
        // detached.
        mActivity = null
    }

    /**
     * Kept across onDestroyView, so the inflated layout and its HomePageLogic are reused when the
     * view is created again.
     */
    private var mRootView: View? = null
    private lateinit var mLogic: HomePageLogic

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This holds whenever onCreateView has run, because that method sets mRootView before
        // returning it; mLogic is also set there, which these calls need.
        if (mRootView != null) {
            mainRoundView = getView()!!.findViewById(R.id.roundCycleView)
            mLogic.setupTodayIcon(getView()!!.findViewById(R.id.today_text))
            mLogic.setupButtonIcon(getView()!!.findViewById(R.id.btn_record))
            mLogic.setupRoundView(getView()!!.findViewById(R.id.roundCycleView), getView()!!.findViewById(R.id.home_status), getView()!!.findViewById(R.id.home_status_tip))
            mLogic.setupCurrentTime(getView()!!.findViewById(R.id.home_today_time), getView()!!.findViewById(R.id.home_today_index))
            getView()!!.findViewById<ImageView>(R.id.to_calendar).setOnClickListener {
                RxBus.get().post(SwitchToCalendar())
            }
            getView()!!.findViewById<TextView>(R.id.btn_record).setOnClickListener {

                // Each tap builds a new dialog and replaces the field, so CancelEvent acts only on
                // the latest one.
                dialog = RecordYiMaDialog(mActivity!!).apply {
                    setListener(object : RecordYiMaDialog.IRecordYima {
                        override fun start() {
                            // The database work runs off the main thread, which is why the
                            // ConfirmDialog is posted back with launch(UI).
                            launch(CommonPool) {
                                withContext(CommonPool) {
                                    var ctx = MyApplication.instance!!.applicationContext
                                    var dao = MyDataBase.getInstance(ctx).getYimaDao()
                                    // Element 0 of getLatestRecord() is the record compared with
                                    // today; without a record nothing is done.
                                    var latest = dao.getLatestRecord().firstOrNull() ?: return@withContext
                                    var dt = DateTime(latest.startTime)
                                    var current = DateTime()
                                    // A record that already began in this calendar month blocks a
                                    // second start; the user sees a ConfirmDialog instead.
                                    if (dt.year == current.year && dt.monthOfYear == current.monthOfYear) {
                                        launch(UI) {
                                            if (mActivity != null) {
                                                var dialog = ConfirmDialog()
                                                dialog.show(mActivity!!.supportFragmentManager, "a")
                                            }
                                        }
                                    } else {

                                        var durationList = mainRoundView.getYimaDays()
                                        // The value at index 0 plus one is read as the expected
                                        // day of month. Example: 4 gives day 5; on day 8 the delay
                                        // notice says 3 days. A notice is sent only when the
                                        // "yimaDelay" preference is true, and not when no period
                                        // day is expected this month.
                                        var expectedDay = if (durationList.isEmpty()) current.dayOfMonth else durationList[0] + 1
                                        var today = current.getDayOfMonth()
                                        if (today > expectedDay) {
                                            var interval = today - expectedDay
                                            var pre = mActivity!!.getSharedPreferences("Fover", Context.MODE_PRIVATE)
                                            if (pre.getBoolean("yimaDelay", false)) {
                                                mActivity!!.sendNotification("您的经期推迟了${interval}天")
                                            }
                                        } else if (today < expectedDay) {
                                            var interval = expectedDay - today
                                            var pre = mActivity!!.getSharedPreferences("Fover", Context.MODE_PRIVATE)
                                            if (pre.getBoolean("yimaDelay", false)) {
                                                mActivity!!.sendNotification("您的经期提早了${interval}天")
                                            }
                                        }

                                        var sumDuration = 0
                                        // Every record must have a non-null interval and duration,
                                        // or the !! checks throw and no record is added.
                                        var totalRecords = dao.getAllRecord()
                                        for (record in totalRecords) {
                                            record.interval!!
                                            sumDuration += record.duration!!
                                        }
                                        // The first element of getAllRecord() is taken as the
                                        // latest start, so the list must not be empty. A December
                                        // record checked in January falls to the mean branch,
                                        // because month 12 + 1 never equals 1.
                                        var latestStart = DateTime(totalRecords[0].startTime)
                                        var interval = 0
                                        // If the latest record began in the previous month of
                                        // the same year, the interval is the day count from it to
                                        // now. Otherwise it is the mean of the stored intervals.
                                        if (latestStart.year == current.year && (latestStart.monthOfYear + 1) == current.monthOfYear) {
                                            interval = timeInterval(latestStart, current, 0, LinkedList()).get(0)
                                        } else {
                                            for (record in totalRecords) {
                                                interval += record.interval!!
                                            }
                                            // Integer division truncates: stored intervals 28, 30
                                            // and 31 give 89 / 3 = 29.
                                            interval = interval / totalRecords.size
                                        }
                                        // The new record starts now and takes the truncated mean
                                        // duration: durations 5, 6 and 6 give 17 / 3 = 5.
                                        var entity = YimaEntity()
                                        entity.startTime = current.millis
                                        entity.birthControl = false
                                        entity.interval = interval
                                        entity.duration = sumDuration / totalRecords.size
                                        dao.addRecord(entity)
                                        RxBus.get().post(SettingUpdateRecord())
                                    }
                                }
                            }
                        }

                        override fun end() {
                            launch(CommonPool) {
                                withContext(CommonPool) {
                                    // These are the ring's period days; an empty list means there
                                    // is no start day to close, so nothing is changed.
                                    var list = mainRoundView.getYimaDays()
                                    if (list.size == 0) {
                                        return@withContext
                                    }

                                    // Index 0 plus one is used as the day of month on which the
                                    // period began.
                                    val firstDay = list[0] + 1


                                    var ctx = MyApplication.instance!!.applicationContext
                                    var dao = MyDataBase.getInstance(ctx).getYimaDao()
                                    var latestEntity = dao.getLatestRecord()[0]
                                    var latestDate: DateTime = DateTime(latestEntity.startTime)
                                    var currentDt = DateTime()

                                    if (currentDt.year == latestDate.year && currentDt.monthOfYear == latestDate.monthOfYear) {
                                        // Ending a period that began this month rewrites its
                                        // duration as the inclusive day count: today 9 and
                                        // firstDay 5 give 9 - 5 + 1 = 5.
                                        var d = DateTime().dayOfMonth - firstDay + 1
                                        latestEntity.duration = d
                                        dao.updateRecord(latestEntity)
                                    } else {
                                        // Otherwise a new record is added that starts on day firstDay
                                        // of this month. Example: today 9 and firstDay 5 step back 4
                                        // days, and the stored duration is 4 + 1 = 5.
                                        var duration = currentDt.getDayOfMonth() - firstDay
                                        var startTime = currentDt.minusDays(duration).millis

                                        var sumInterval = 0

                                        var totalRecords = dao.getAllRecord()
                                        var latestStart = DateTime(totalRecords[0].startTime)
                                        var theDuration = duration.inc()
                                        var interval = 0
                                        if (latestStart.year == currentDt.year && (latestStart.monthOfYear + 1) == currentDt.monthOfYear) {
                                            // The interval runs from the latest start to the
                                            // corrected start date, not to today.
                                            interval = timeInterval(latestStart, DateTime(startTime), 0, LinkedList()).get(0)
                                        } else {
                                            for (record in totalRecords) {
                                                sumInterval += record.interval!!
                                            }
                                            interval = sumInterval / totalRecords.size
                                        }

                                        //add corrected record
                                        var entity = YimaEntity()
                                        entity.startTime = startTime
                                        entity.duration = theDuration
                                        entity.interval = interval
                                        dao.addRecord(entity)
                                    }
                                    // Posted in both branches, so the subscriber in registerRxBus
                                    // redraws the ring after any change.
                                    RxBus.get().post(SettingUpdateRecord())
                                }
                            }
                        }
                    })
                    show(mActivity!!)
                }


            }
        }
        registerRxBus()
    }

    private lateinit var mRxbus: Disposable

    /**
     * @param startDateTime the earlier one on timeline
     * @param counter times recursively to call
     * @param list element to be returned
     */
    fun timeInterval(startDateTime: DateTime, endDatetime: DateTime, counter: Int = 0, list: LinkedList<Int>): LinkedList<Int> {
        val sy = startDateTime.year
        val sm = startDateTime.monthOfYear
        val sd = startDateTime.dayOfMonth

        val ey = endDatetime.year
        val em = endDatetime.monthOfYear
        val ed = endDatetime.dayOfMonth

        // Only year, month and day are compared, so the time of day is ignored. Example: from
        // March 28 to April 2 the date matches after five steps, and 5 is stored.
        if (sy == ey && sm == em && sd == ed) {
            list.add(counter)
        } else {
            // Each call moves the start one day later and adds one to counter, so the recursion
            // depth equals the day count. The start must not be later than the end by date, or the
            // dates never match and the recursion does not stop.
            timeInterval(startDateTime.plusDays(1), endDatetime, counter.inc(), list)
        }
        // Returns the same list it was given, now holding the single day count, which callers read
        // with get(0).
        return list
    }

    private fun registerRxBus() {
        // SettingUpdateRecord redraws the round view, and CancelEvent dismisses the record dialog
        // if it is shown. This subscription is disposed with the view in onDestroyView.
        mRxbus = RxBus.get().toFlowable().subscribe(object : Consumer<Any?> {
            override fun accept(event: Any?) {
                if (event is SettingUpdateRecord) {
                    // Relies on the view existing; this is why the subscription is disposed in
                    // onDestroyView.
                    mLogic.setupRoundView(getView()!!.findViewById(R.id.roundCycleView), getView()!!.findViewById(R.id.home_status), getView()!!.findViewById(R.id.home_status_tip))
                } else if (event is CancelEvent && dialog != null) {
                    if (dialog!!.isDialogShown) {
                        dialog!!.dismiss()
                    }
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mRootView == null) {
            // Inflated only on the first call, and mLogic is built once with the activity attached
            // at that time.
            mRootView = inflater.inflate(R.layout.fragment_home, container, false)
            mLogic = HomePageLogic(mActivity!!)
        }

        return mRootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends this view's subscription; the next onViewCreated calls registerRxBus again and
        // makes a new one.
        mRxbus.dispose()
    }
}
