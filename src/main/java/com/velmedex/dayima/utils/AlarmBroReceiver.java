/*
 * Turns an alarm broadcast into a reminder notification chosen by the "msg" extra. A non-zero
 * "intervalMillis" extra makes each delivery schedule the next one through AlarmManagerUtil,
 * passing the same intent so the interval keeps repeating.
 */
package com.velmedex.dayima.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmBroReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent i) {
        String msg = i.getStringExtra("msg");
        long intervalMillis = i.getLongExtra("intervalMillis", 0l);
        // A zero or absent interval is a one-shot alarm, so nothing is rescheduled.
        if (intervalMillis != 0) {
            AlarmManagerUtil.setAlarmTime(context, System.currentTimeMillis() + intervalMillis, i);
        }
        // Each of the four known keys posts its own text; any other value posts nothing.
        switch (msg) {
            case "drink":
                UtilsKt.sendNotification(context, "您该喝水了~");
                break;
            case "temp":
                UtilsKt.sendNotification(context, "您该测体温了~");
                break;
            case "drug":
                UtilsKt.sendNotification(context, "您该吃药了~");
                break;
            case "sleep":
                UtilsKt.sendNotification(context, "您该睡觉了~");
                break;
        }
    }
}
