/*
 * Three-wheel picker for start hour, end hour and interval, built on WheelDialog's row of wheels;
 * submit reports the three raw positions.
 */
package com.velmedex.dayima.view.PopupDialogV.weiget;

import android.content.Context;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.Arrays;

/**
 * picks the drink reminder's start hour, end hour and interval; the interval is passed as its
 * position 0..3 (30 minutes, 1, 2 or 3 hours)
 */
public class AlarmIntervalPickerView extends WheelDialog {
    private final WheelPicker start;
    private final WheelPicker end;
    private final WheelPicker interval;

    public AlarmIntervalPickerView(Context context) {
        super(context);
        // The defaults 8 and 22 are positions, but since the hour rows start at 0 they are also
        // the hours.
        start = addWheel(labels(0, 23, "时"), 8);
        end = addWheel(labels(0, 23, "时"), 22);
        // Position 1, one hour, is preselected; the listener receives this position, not a number
        // of minutes.
        interval = addWheel(Arrays.asList("30分钟", "1小时", "2小时", "3小时"), 1);
        setContainerLayout(wheels);
    }

    public void setListener(final IAlarmTimeInterval listener) {
        listen(() -> listener.onSubmit(start.getCurrentItemPosition(), end.getCurrentItemPosition(),
                interval.getCurrentItemPosition()), listener::onCancel);
    }

    public interface IAlarmTimeInterval {
        void onCancel();

        void onSubmit(int startHour, int endHour, int interval);
    }
}
