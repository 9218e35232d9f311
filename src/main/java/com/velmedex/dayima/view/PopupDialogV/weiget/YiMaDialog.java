/*
 * Single-wheel picker for cycle length with rows 20天 to 35天 and position 8 (28 days) preselected.
 * Submit reports the position plus 20, so the last row, position 15, reports 35.
 */
package com.velmedex.dayima.view.PopupDialogV.weiget;

import android.content.Context;

import com.aigestudio.wheelpicker.WheelPicker;

/**
 * picks the cycle length, 20 to 35 days, 28 preselected
 */
public class YiMaDialog extends WheelDialog {
    private final WheelPicker cycle;

    public YiMaDialog(Context context) {
        super(context);
        cycle = addWheel(labels(20, 35, "天"), 8);
        setContainerLayout(wheels);
    }

    public void setListener(final IYiMaCycle listener) {
        listen(() -> listener.submit(cycle.getCurrentItemPosition() + 20), listener::onCancel);
    }

    public interface IYiMaCycle {
        void onCancel();

        void submit(int cycle);
    }
}
