/*
 * One-wheel picker whose rows run 10岁 to 60岁, with position 15 preselected, which is 25.
 */
package com.velmedex.dayima.view.PopupDialogV.weiget;

import android.content.Context;

import com.aigestudio.wheelpicker.WheelPicker;

/**
 * picks an age, 10 to 60, 25 preselected
 */
public class AgeDialog extends WheelDialog {
    private final WheelPicker age;

    public AgeDialog(Context context) {
        super(context);
        age = addWheel(labels(10, 60, "岁"), 15);
        setContainerLayout(wheels);
    }

    public void setListener(final IAge listener) {
        // The age is read only when submit is tapped: position plus 10, so position 0 gives 10.
        listen(() -> listener.submit(age.getCurrentItemPosition() + 10), listener::onCancel);
    }

    public interface IAge {
        void onCancel();

        void submit(int age);
    }
}
