/*
 * Stores and reads daily reminder settings in the private SharedPreferences file "Fover" and
 * mirrors them in the caller's switches and text views. The reminders cover drinking water,
 * medicine, sleep and temperature, plus the start_yima_notify and delay_yima_notify flags. Public
 * methods start a coroutine on CommonPool, so preference reads and writes stay off the main
 * thread, and widget changes are posted back with launch(UI). Each apply method writes a flag and
 * a display string, then calls the matching check method, which reads those same keys back. Drink
 * reminders are expanded by generatorTime into a list of clock times, and each time is scheduled
 * through setAlarm under its own request id.
 */
package com.velmedex.dayima.logic

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.widget.Switch
import android.widget.TextView

import java.util.Calendar
import java.util.LinkedList

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.withContext

/**
 * The activity is the only context used: it opens SharedPreferences, sends broadcasts, builds
 * PendingIntents and reaches AlarmManager, often from background threads.
 */
class AlarmLogic(val activity: Activity) {

    /*
    * 检查用户是否设置的有喝水提醒
    * */
    fun checkDrinkState(alarm_drink_tv: TextView?, alarm_drink_swtich: Switch) {
        // applyDrink calls this right after saving, so the widgets pick up the values it just
        // wrote.
        launch(CommonPool) { CheckDrinkStateCoroutine(this@AlarmLogic, alarm_drink_tv, alarm_drink_swtich)() }
    }

    /*
    * 检查用户是否设置的有吃药提醒
    * */
    fun checkDrugState(alarm_drug_tv: TextView?, alarm_drug_swtich: Switch) {
        launch(CommonPool) { CheckDrugStateCoroutine(this@AlarmLogic, alarm_drug_tv, alarm_drug_swtich)() }
    }

    /*
    * 设置一个每天在 time 触发的闹钟
    * */
    internal fun setAlarm(id: Int, time: String, message: String) {
        // Each call starts its own coroutine, so the many setAlarm calls made by setDrinkAlarm run
        // concurrently with no ordering among them.
        launch(CommonPool) { AlarmLogicSetAlarmCoroutine(this@AlarmLogic, time, id, message)() }
    }

    /*
    * 检查用户是否设置的有睡觉提醒
    * */
    @Deprecated("CheckSleepState.kt holds the full version", level = DeprecationLevel.HIDDEN)
    fun checkSleepState(alarm_sleep_tv: TextView?, alarm_sleep_swtich: Switch) {

        launch(CommonPool) {

            withContext(CommonPool) {
                var sharedPreferences: SharedPreferences = activity.getSharedPreferences("Fover",
                        Context.MODE_PRIVATE)

                // A missing key reads as false, so nothing is shown; a false flag never unchecks
                // the switch either, it only leaves it as it was.
                var hasNote: Boolean = sharedPreferences.getBoolean("sleep", false)


                // Widgets may only be touched on the main thread, so the update is posted as a new
                // UI coroutine; sleep_str falls back to an empty string if it was never saved.
                if (hasNote) launch(UI) {
                    alarm_sleep_swtich.isChecked = true

                    var sleepStr: String = sharedPreferences.getString("sleep_str", "")
                    alarm_sleep_tv?.text = "每天提醒你在" + sleepStr + " 睡觉"
                }

            }


        }


    }

    /*
    * 检查用户是否设置的有测体温提醒
    * */
    @Deprecated("CheckTempState.kt holds the full version", level = DeprecationLevel.HIDDEN)
    fun checkTempState(alarm_temp_tv: TextView, alarm_temp_swtich: Switch) {
        launch(CommonPool) {

            withContext(CommonPool) {
                var sharedPreferences: SharedPreferences = activity.getSharedPreferences("Fover",
                        Context.MODE_PRIVATE)

                var hasNote: Boolean = sharedPreferences.getBoolean("temp", false)


                // Same pattern as the sleep check: only a true temp flag turns the switch on and
                // fills the text from temp_str.
                if (hasNote) launch(UI) {
                    alarm_temp_swtich.isChecked = true

                    var tempStr: String = sharedPreferences.getString("temp_str", "")
                    alarm_temp_tv.text = "每天提醒你在" + tempStr + " 测量体温"
                }

            }

        }


    }

    /*
    * 关闭喝水提醒
    * */
    @Deprecated("CloseDrink.kt holds the full version", level = DeprecationLevel.HIDDEN)
    fun closeDrink(alarm_drink_tv: TextView) {
        launch(CommonPool) {

            withContext(CommonPool) {
                var sharedPreferences: SharedPreferences = activity.getSharedPreferences("Fover",
                        Context.MODE_PRIVATE)

                // Only the flag is cleared; drink_str, startTime, endTime and interval stay
                // stored, and no alarm is cancelled here.
                sharedPreferences.edit().putBoolean("drink", false).apply()

                launch(UI) { alarm_drink_tv.text = "为自己定闹钟" }

                // The broadcast goes out without waiting for the UI coroutine above, so receivers
                // may run before the text has changed.
                var intent: Intent = Intent("com.velmedex.dayima.LOCAL_BROADCAST")
                activity.sendBroadcast(intent)
            }

        }


    }

    /*
    * 取消喝水闹钟
    * */
    private fun cancelDrinkAlarm(id: Int) {
        launch(CommonPool) {

            var intent: Intent = Intent("com.velmedex.dayima.LOCAL_BROADCAST")
            // AlarmManager.cancel matches on request code plus an equal Intent (same action), so
            // only an alarm built with this id and action is removed; FLAG_UPDATE_CURRENT reuses
            // an existing matching PendingIntent rather than making a distinct one.
            var pendingIntent: PendingIntent = PendingIntent.getBroadcast(activity, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT)

            var alarmManager: AlarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent)

        }

    }

    /*
    * 关闭吃药提醒
    * */
    fun closeDrug(alarm_drug_tv: TextView) {
        launch(CommonPool) { CloseDrugBlock(this@AlarmLogic, alarm_drug_tv).run() }
    }

    /*
    * 关闭睡觉提醒
    * */
    fun closeSleep(alarm_sleep_tv: TextView) {
        launch(CommonPool) { CloseSleepBlock(this@AlarmLogic, alarm_sleep_tv).run() }
    }

    /*
    * 关闭测体温提醒
    * */
    fun closeTemp(alarm_temp_tv: TextView) {
        launch(CommonPool) { AlarmLogicCloseTempCoroutine(this@AlarmLogic, alarm_temp_tv)() }
    }

    /*
    * 关闭指定 id 的闹钟
    * */
    private fun closeAlarm(id: Int) {
        // Same matching rule as cancelDrinkAlarm: only a PendingIntent with request code id and
        // this action is cancelled.
        launch(CommonPool) {

            var intent: Intent = Intent("com.velmedex.dayima.LOCAL_BROADCAST")
            var pendingIntent: PendingIntent = PendingIntent.getBroadcast(activity, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT)

            var alarmManager: AlarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent)

        }

    }

    /*
     *
     *   运算逻辑
     *
     *
     * */
    /**
     * 喝水提醒设置
     *
     * @param startTime
     * @param endTime
     * @param interVal
     */
    fun applyDrink(startTime: Int, endTime: Int, interVal: Int, alarm_drink_tv: TextView, alarm_drink_swtich: Switch) {
        var strInterVal = ""
        // Values outside 0 to 3 leave strInterVal empty, and that empty string is what gets stored
        // as drink_str.
        when (interVal) {
            0 ->

                //半小时
                strInterVal = "30分钟"
            1 ->
                //1小时
                strInterVal = "1小时"
            2 ->
                //2小时
                strInterVal = "2小时"
            3 ->
                //3小时
                strInterVal = "3小时"
        }


        launch(CommonPool) {

            // apply() updates the in-memory preferences at once and writes to disk later, so the
            // checkDrinkState call below already sees these values.
            withContext(CommonPool) {

                //保存设置到本地
                activity.getSharedPreferences("Fover", Context.MODE_PRIVATE).edit().putInt("startTime", startTime)
                        .putInt("endTime", endTime)
                        .putInt("interval", interVal)
                        .putBoolean("drink", true)
                        .putString("drink_str", strInterVal)
                        .apply()

                //检查设置
                checkDrinkState(alarm_drink_tv, alarm_drink_swtich)

            }

        }


    }

    /**
     * 设置提醒开始
     *
     * @param startTime
     * @param endTime
     * @param interVal
     */
    internal fun setDrinkAlarm(startTime: Int, endTime: Int, interVal: Int, id: Int) {



        // Each interval has its own id base (999, 1999, 2999, 3999 above id), so ids from
        // different intervals meet only if one list held 1000 or more times.
        when (interVal) {
            0 -> {
                //半小时
                var i: Int = 0

                var list: LinkedList<String> = LinkedList<String>()
                // Half-hour lists never contain startTime:00, so nothing is dropped: start 8, end
                // 10 schedules 8:30, 9:00, 9:30, 10:00 as id+999 to id+1002.
                for (time in generatorTime(startTime, endTime, 0, list)) {
                    setAlarm(id + 999 + i, time, "drink")

                    i++
                }

            }

            1 -> {
                //1小时,把第一个去掉
                var i: Int = 0

                // generatorTime fills this same list in place, so after pop the loop walks the
                // remaining times; start 8, end 10 yields 8:00, 9:00, 10:00 and only 9:00 and
                // 10:00 are scheduled.
                var list: LinkedList<String> = LinkedList<String>()
                //把第一个去掉
                generatorTime(startTime, endTime, 1, list).pop()

                for (time in list) {
                    setAlarm(id + 1999 + i, time, "drink")

                    i++
                }


            }


            3 -> {
                //3小时,把第一个去掉
                var i: Int = 0
                var list: LinkedList<String> = LinkedList<String>()
                //把第一个去掉
                generatorTime(startTime, endTime, 3, list).pop()

                for (time in list) {
                    setAlarm(id + 3999 + i, time, "drink")

                    i++
                }

            }

            // Example: start 8, end 12 gives 8:00, 10:00, 12:00; the pop drops 8:00, leaving
            // id+2999 at 10:00 and id+3000 at 12:00.
            2 -> {
                //2小时,把第一个去掉
                var i: Int = 0
                var list: LinkedList<String> = LinkedList<String>()
                //把第一个去掉
                generatorTime(startTime, endTime, 2, list).pop()

                for (time in list) {
                    setAlarm(id + 2999 + i, time, "drink")

                    i++
                }

            }
        }


    }


    /**
     * 根据开始时间，结束时间，间隔时间产生 时间 集合
     *
     * @param startTime
     * @param endTime
     * @param interVal
     */
    internal fun generatorTime(startTime: Int, endTime: Int, interVal: Int, list: LinkedList<String>): LinkedList<String> {


        // Recursion ends once startTime passes endTime; the list is filled in place and also
        // returned, so callers may use either.
        if (startTime > endTime) {

            return list
        }

        // Hours are written without zero padding (8:00, not 08:00), and endTime is reached only
        // when the steps land on it exactly: start 8, end 13 at 2-hour steps gives 8:00, 10:00,
        // 12:00. Any other interVal adds nothing.
        when (interVal) {
            0 ->

                //半小时
                if (startTime != endTime) {
                    // This branch also stops when startTime equals endTime, so it emits a :30 and
                    // the next :00 for each hour and never startTime:00; start 8, end 9 gives 8:30
                    // and 9:00.
                    list.add(startTime.toString() + ":30")
                    list.add((startTime + 1).toString() + ":00")
                    generatorTime(startTime + 1, endTime, interVal, list)
                }
            1 -> {
                //1小时
                list.add(startTime.toString() + ":00")
                generatorTime(startTime + 1, endTime, interVal, list)
            }

            2 -> {
                //2小时
                list.add(startTime.toString() + ":00")
                generatorTime(startTime + 2, endTime, interVal, list)
            }

            3 -> {
                //3小时
                list.add(startTime.toString() + ":00")
                generatorTime(startTime + 3, endTime, interVal, list)
            }

        }

        return list

    }


    /**
     * 通知逻辑设置:吃药
     * ("每天提醒你在 xx:xx 服药");
     *
     * @param hour   24小时值
     * @param minute
     */
    fun applyDrug(hour: Int, minute: Int, alarm_drug_tv: TextView?, alarm_drug_swtich: Switch) {
        launch(CommonPool) {

            // drug_str is stored as hour:minute, with only the minute padded by generateNumber, so
            // hour 8, minute 5 becomes 8:05.
            withContext(CommonPool) {

                //保存设置到本地
                activity.getSharedPreferences("Fover", Context.MODE_PRIVATE).edit()
                        .putBoolean("drug", true)
                        .putString("drug_str", "" + hour + ":" + generateNumber(minute))
                        .apply()

                checkDrugState(alarm_drug_tv, alarm_drug_swtich)
            }

        }


    }


    /**
     * 通知逻辑设置:睡觉
     * ("每天提醒你在 xx:xx 睡觉");
     *
     * @param hour
     * @param minute
     */
    @Deprecated("AlarmLogicApplySleep.kt holds the full version", level = DeprecationLevel.HIDDEN)
    fun applySleep(hour: Int, minute: Int, alarm_sleep_tv: TextView, alarm_sleep_swtich: Switch) {
        launch(CommonPool) {

            withContext(CommonPool) {
                var sharedPreferences: SharedPreferences = activity.getSharedPreferences("Fover",
                        Context.MODE_PRIVATE)


                var hsMinute: String = generateNumber(minute)
                // These are two separate edits, each applied on its own; both are in memory before
                // checkSleepState reads them.
                sharedPreferences.edit().putString("sleep_str", "" + hour + ":" + hsMinute).apply()
                sharedPreferences.edit().putBoolean("sleep", true).apply()

                checkSleepState(alarm_sleep_tv, alarm_sleep_swtich)

            }

        }

    }

    /*
    *    数字格式化工具
    * */
    internal fun generateNumber(number: Int): String {
        var num: String

        // Only 0 to 9 get a leading zero: 7 gives 07, 12 stays 12, and -3 stays -3.
        if (number < 0 || 9 < number) {
            num = number.toString()
        } else {
            num = "0" + number
        }

        return num
    }

    /**
     * 通知逻辑设置:测体温
     * ("每天提醒你在 xx:xx 测量体温");
     *
     * @param hour
     * @param minute
     */
    @Deprecated("AlarmLogicApplyTemp.kt holds the full version", level = DeprecationLevel.HIDDEN)
    fun applyTemp(hour: Int, minute: Int, alarm_temp_tv: TextView, alarm_temp_swtich: Switch) {
        launch(CommonPool) {

            withContext(CommonPool) {

                var sharedPreferences: SharedPreferences = activity.getSharedPreferences("Fover",
                        Context.MODE_PRIVATE)
                var hsMinute: String = generateNumber(minute)

                // Same pattern as applySleep: temp_str becomes hour:padded minute, for example
                // 21:00, and the flag is set before checkTempState reads both.
                sharedPreferences.edit().putString("temp_str", "" + hour + ":" + hsMinute).apply()
                sharedPreferences.edit().putBoolean("temp", true).apply()

                checkTempState(alarm_temp_tv, alarm_temp_swtich)

            }


        }


    }


    /**
     * 检查记例假和延迟提醒
     */
    @Deprecated("CheckStartAndDelayNotify.kt holds the full version", level = DeprecationLevel.HIDDEN)
    fun checkStartAndDelayNotify(alarm_yima_start_switch: Switch, alarm_yima_delay_switch: Switch) {

        launch(CommonPool) {
            withContext(CommonPool) {

                var sharedPreferences: SharedPreferences = activity.getSharedPreferences("Fover",
                        Context.MODE_PRIVATE)

                //记例假
                var yima_start = sharedPreferences.getBoolean("start_yima_notify", false)
                // Each flag is checked on its own and can only switch its widget on; an unset flag
                // leaves that switch as it was.
                if (yima_start) launch(UI) {
                    alarm_yima_start_switch.isChecked = true

                }

                //大姨妈延迟提醒
                var yima_delay = sharedPreferences.getBoolean("delay_yima_notify", false)
                // Independent of the start flag above, so either, both or neither switch may be
                // turned on.
                if (yima_delay) launch(UI) {

                    alarm_yima_delay_switch.isChecked = true

                }

            }


        }


    }
}
