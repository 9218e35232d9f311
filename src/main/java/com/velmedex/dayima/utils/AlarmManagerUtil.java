package com.velmedex.dayima.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * schedules the reminder alarms that AlarmBroReceiver handles; the request code of each alarm is
 * its id, kept in the intent's "id" extra so a re-armed alarm keeps it
 */
public class AlarmManagerUtil {

    /**
     * next hour:minute from now; flag 1 makes the alarm daily ("intervalMillis" one day)
     */
    public static void setAlarm(Context context, int flag, int hour, int minute, int id, int week,
                                String tips, int soundOrVibrator) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent intent = new Intent(context, AlarmBroReceiver.class);
        intent.putExtra("msg", tips);
        intent.putExtra("id", id);
        if (flag == 1) {
            intent.putExtra("intervalMillis", AlarmManager.INTERVAL_DAY);
        }
        setAlarmTime(context, calendar.getTimeInMillis(), intent);
    }

    public static void setAlarmTime(Context context, long timeInMillis, Intent intent) {
        PendingIntent sender = PendingIntent.getBroadcast(context, intent.getIntExtra("id", 0), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, sender);
    }

    public static void cancelAlarm(Context context, int id) {
        // extras play no part in matching, so the component and request code find the alarm
        PendingIntent pi = PendingIntent.getBroadcast(context, id, new Intent(context, AlarmBroReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }
}
