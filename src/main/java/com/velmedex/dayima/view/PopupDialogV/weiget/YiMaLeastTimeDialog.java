package com.velmedex.dayima.view.PopupDialogV.weiget;

import android.content.Context;

import com.aigestudio.wheelpicker.WheelPicker;

import org.joda.time.DateTime;

/**
 * picks the start date of the last period: year 2017 or 2018, month, and a day list that follows
 * the chosen month's length; 2018 and today's month and day are preselected
 */
public class YiMaLeastTimeDialog extends WheelDialog {
    private final WheelPicker year;
    private final WheelPicker month;
    private final WheelPicker day;

    public YiMaLeastTimeDialog(Context context) {
        super(context);
        DateTime today = new DateTime();
        year = addWheel(labels(2017, 2018, "年"), 1);
        month = addWheel(labels(1, 12, "月"), today.getMonthOfYear() - 1);
        day = addWheel(labels(1, monthDays(), "日"), today.getDayOfMonth() - 1);
        WheelPicker.OnItemSelectedListener rebuildDays = (picker, data, position) ->
                day.setData(labels(1, monthDays(), "日"));
        year.setOnItemSelectedListener(rebuildDays);
        month.setOnItemSelectedListener(rebuildDays);
        setContainerLayout(wheels);
    }

    /**
     * days in the chosen month, e.g. 28 for February 2018
     */
    private int monthDays() {
        return new DateTime(year.getCurrentItemPosition() + 2017, month.getCurrentItemPosition() + 1, 1, 0, 0)
                .dayOfMonth().getMaximumValue();
    }

    public void setListener(final IYiMaLeastTime listener) {
        listen(() -> listener.submit(year.getCurrentItemPosition() + 2017,
                month.getCurrentItemPosition() + 1, day.getCurrentItemPosition() + 1),
                listener::onCancel);
    }

    public interface IYiMaLeastTime {
        void onCancel();

        void submit(int year, int month, int day);
    }
}
