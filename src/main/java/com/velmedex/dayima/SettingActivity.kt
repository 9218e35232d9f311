/*
 * Shows and edits the user's cycle settings: the start date, interval and duration of the newest
 * stored record, plus an age kept in shared preferences. Each settings row opens a dialog, and its
 * submit callback starts a coroutine on the UI thread that does the database or preference work on
 * CommonPool and then, back on the UI thread, rewrites that row's label and shows a snackbar.
 * Record edits post SettingUpdateRecord on RxBus so other subscribers can reload. init() fills the
 * same labels from the same sources when the screen opens.
 */
package com.velmedex.dayima

import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.widget.ImageView
import android.widget.TextView
import com.velmedex.dayima.db.MyDataBase
import com.velmedex.dayima.event.SettingUpdateRecord
import com.velmedex.dayima.utils.RxBus
import com.velmedex.dayima.utils.showSnakeBar
import com.velmedex.dayima.view.PopupDialogV.weiget.AgeDialog
import com.velmedex.dayima.view.PopupDialogV.weiget.YiMaDaysDialog
import com.velmedex.dayima.view.PopupDialogV.weiget.YiMaDialog
import com.velmedex.dayima.view.PopupDialogV.weiget.YiMaLeastTimeDialog
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext
import org.joda.time.DateTime

class SettingActivity : BaseAppCompatActivity() {

    /**
     * Anchor view for every snackbar on this screen. It is assigned in onCreate before any click
     * listener can run, so the handlers never read it uninitialised.
     */
    private lateinit var yima_duration:ConstraintLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // The !! throws if the activity's theme provides no support action bar.
        supportActionBar!!.hide()

        //关闭页面
        findViewById<ImageView>(R.id.setting_back)
                .setOnClickListener { this@SettingActivity.finish() }

        //修改上次姨妈开始时间
        findViewById<ConstraintLayout>(R.id.setting_yima_start)
                .setOnClickListener {
                    val dialog = YiMaLeastTimeDialog(this@SettingActivity)
                    dialog.setListener(object : YiMaLeastTimeDialog.IYiMaLeastTime {
                        override fun onCancel() {
                        }

                        override fun submit(year: Int, month: Int, day: Int) {
                            // The block starts on the main thread and withContext moves only the
                            // database work to CommonPool. Code after withContext runs on the main
                            // thread again, which is required because it touches views.
                            launch(UI) {
                                withContext(CommonPool){
                                    val dao = MyDataBase.getInstance(this@SettingActivity).getYimaDao()
                                    // Without a record nothing is saved, and the label and
                                    // snackbar below are skipped, as in init().
                                    val latestRecord = dao.getLatestRecord().firstOrNull() ?: return@withContext null
                                    // Joda months are 1-based, and the time is fixed at 01:01 in
                                    // the default time zone. For example, month 3 and day 5 give
                                    // the 5th of March at 01:01 local time, and the epoch millis
                                    // are stored.
                                    latestRecord.startTime = DateTime(year, month, day, 1, 1).millis
                                    dao.updateRecord(latestRecord)
                                    // Posted after updateRecord, so a subscriber that reads the
                                    // database on this event sees the new value.
                                    RxBus.get().post(SettingUpdateRecord())
                                } ?: return@launch
                                findViewById<TextView>(R.id.setting_yima_start_tv).text =
                                        year.toString() + "-" + month + "-" + day
                                yima_duration.showSnakeBar("您上次来月经记录的时间已更新 :)")
                            }
                        }
                    })
                    dialog.show(this@SettingActivity)
                }

        //修改月经周期
        findViewById<ConstraintLayout>(R.id.setting_yima_interval)
                .setOnClickListener {
                    val dialog = YiMaDialog(this@SettingActivity)
                    dialog.setListener(object : YiMaDialog.IYiMaCycle {
                        override fun onCancel() {

                        }

                        override fun submit(cycle: Int) {
                            launch(UI) {
                                withContext(CommonPool){
                                    val dao = MyDataBase.getInstance(this@SettingActivity).getYimaDao()
                                    val latestRecord = dao.getLatestRecord().firstOrNull() ?: return@withContext null
                                    // Only the newest record's interval changes; other rows keep
                                    // their stored values.
                                    latestRecord.interval = cycle
                                    dao.updateRecord(latestRecord)
                                    RxBus.get().post(SettingUpdateRecord())
                                } ?: return@launch
                                // The "天" suffix matches the text init() writes for this row.
                                findViewById<TextView>(R.id.setting_yima_interval_tv).text =
                                        cycle.toString() + "天"
                                yima_duration.showSnakeBar("您的经期周期已更新 :)")
                            }
                        }
                    })
                    dialog.show(this@SettingActivity)
                }

        //修改月经持续时间
        yima_duration = findViewById(R.id.setting_yima_duration)
        yima_duration
                .setOnClickListener {
                    val dialog = YiMaDaysDialog(this@SettingActivity)
                    dialog.setListener(object : YiMaDaysDialog.IYiMaDaysCycle {
                        override fun submit(cycle: Int) {
                            launch(UI) {
                                withContext(CommonPool){
                                    val dao = MyDataBase.getInstance(this@SettingActivity).getYimaDao()
                                    val latestRecord = dao.getLatestRecord().firstOrNull() ?: return@withContext null
                                    latestRecord.duration = cycle
                                    dao.updateRecord(latestRecord)
                                    RxBus.get().post(SettingUpdateRecord())
                                } ?: return@launch
                                findViewById<TextView>(R.id.setting_yima_duration_tv).text =
                                        cycle.toString() + "天"
                                yima_duration.showSnakeBar("您的经期持续记录已更新 :)")
                            }
                        }

                        override fun onCancel() {

                        }

                    })
                    dialog.show(this@SettingActivity)
                }

        //修改年龄
        findViewById<ConstraintLayout>(R.id.setting_yima_age)
                .setOnClickListener {
                    val dialog = AgeDialog(this@SettingActivity)
                    dialog.setListener(object : AgeDialog.IAge {
                        override fun onCancel() {
                        }

                        override fun submit(age: Int) {
                            launch(UI) {
                                withContext(CommonPool){
                                    // Age does not depend on a record, so it is saved even when
                                    // the database is empty. apply() queues the write, so the
                                    // label below does not wait for the disk.
                                    val preferences = getSharedPreferences("Fover", Context.MODE_PRIVATE)
                                    preferences.edit().putInt("age", age).apply()
                                }
                                findViewById<TextView>(R.id.setting_yima_age_tv).text =
                                        age.toString() + "岁"
                                yima_duration.showSnakeBar("您的年龄记录已更新 :)")
                            }
                        }
                    })
                    dialog.show(this@SettingActivity)
                }

        // Runs after all listeners are set. Loading is asynchronous, so the labels keep their
        // layout text until the coroutine finishes.
        init()
    }

    /**初始化视图*/
    private fun init() {
        launch(UI) {
            val latestRecord = async(CommonPool){
                val dao = MyDataBase.getInstance(this@SettingActivity).getYimaDao()
                // Takes the first element of getLatestRecord's list, the same element the submit
                // handlers edit through firstOrNull. An empty list yields null, which skips the
                // record labels.
                if (dao.getLatestRecord().isNotEmpty()) dao.getLatestRecord()[0]
                else null
            }.await()
            //获取上次姨妈时期
            if (latestRecord != null) {
                // Interpreted in the default time zone, so the year, month and day read back are
                // those submit wrote as long as the zone is unchanged.
                val latestTime = DateTime(latestRecord.startTime)
                findViewById<TextView>(R.id.setting_yima_start_tv).text =
                        latestTime.year().get().toString() + "-" +
                                latestTime.monthOfYear().get() + "-" +
                                latestTime.dayOfMonth().get()
                //周期，持续天数
                findViewById<TextView>(R.id.setting_yima_interval_tv).text = "${latestRecord.interval}天"
                findViewById<TextView>(R.id.setting_yima_duration_tv).text = "${latestRecord.duration}天"
            }
            //获取年龄
            val intAge = async(CommonPool){
                val preferences = getSharedPreferences("Fover", Context.MODE_PRIVATE)
                // A default of 0 marks an age that was never saved.
                preferences.getInt("age", 0)
            }.await()
            // With no saved age, the label is left as the layout defines it.
            if(intAge!=0){
                findViewById<TextView>(R.id.setting_yima_age_tv).text = "${intAge}岁"
            }
        }
    }

}
