/*
 * Hour and minute picker that stacks a title text above WheelDialog's row of wheels. Callers set
 * the title to name the reminder. On submit they get the raw wheel positions, which equal hour and
 * minute because both lists start at 0.
 */
package com.velmedex.dayima.view.PopupDialogV.weiget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;

/**
 * picks an hour and minute under a title naming the reminder
 */
public class AlarmTimePickerDialog extends WheelDialog {
    private final TextView title;
    private final WheelPicker hour;
    private final WheelPicker minute;

    public AlarmTimePickerDialog(Context context) {
        super(context);
        hour = addWheel(labels(0, 23, "时"), 0);
        minute = addWheel(labels(0, 59, "分"), 0);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        // The column, not the wheel row, becomes the container, so the title sits above the
        // wheels.
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(title);
        // Height 0 with weight 1 lets the wheels take all the height the title leaves.
        column.addView(wheels, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        setContainerLayout(column);
    }

    public String getTitle() {
        return title.getText().toString();
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setListener(final IAlarmTimePick listener) {
        listen(() -> listener.submit(hour.getCurrentItemPosition(), minute.getCurrentItemPosition()),
                listener::onCancel);
    }

    public interface IAlarmTimePick {
        void onCancel();

        void submit(int hour, int minute);
    }
}
