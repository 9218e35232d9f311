/*
 * Single-wheel picker for period length with rows 3天 to 9天 and position 4 (7 days) preselected.
 */
package com.velmedex.dayima.view.PopupDialogV.weiget;

import android.content.Context;

import com.aigestudio.wheelpicker.WheelPicker;

/**
 * picks how many days a period lasts, 3 to 9, 7 preselected
 */
public class YiMaDaysDialog extends WheelDialog {
    private final WheelPicker days;

    public YiMaDaysDialog(Context context) {
        super(context);
        days = addWheel(labels(3, 9, "天"), 4);
        setContainerLayout(wheels);
    }

    public void setListener(final IYiMaDaysCycle listener) {
        // Submit reports the position plus 3, so position 0 reports 3 and the last, 6, reports 9.
        listen(() -> listener.submit(days.getCurrentItemPosition() + 3), listener::onCancel);
    }

    public interface IYiMaDaysCycle {
        void submit(int cycle);

        void onCancel();
    }
}
