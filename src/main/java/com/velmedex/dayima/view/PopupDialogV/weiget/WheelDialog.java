package com.velmedex.dayima.view.PopupDialogV.weiget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;
import com.velmedex.dayima.view.PopupDialogV.PopupDialogView;

import java.util.ArrayList;
import java.util.List;

/**
 * shared by the wheel dialogs: a row of wheels side by side, and the base listener built from
 * two callbacks
 */
abstract class WheelDialog extends PopupDialogView {
    /**
     * holds the wheels; a subclass passes it (or a layout holding it) to setContainerLayout
     */
    protected final LinearLayout wheels;

    WheelDialog(Context context) {
        super(context);
        wheels = new LinearLayout(context);
    }

    /**
     * adds a wheel of the given rows to the right of the others, with position selected chosen
     */
    protected WheelPicker addWheel(List<String> data, int selected) {
        WheelPicker wheel = new WheelPicker(getContext());
        wheel.setAtmospheric(true);
        wheel.setVisibleItemCount(3);
        wheel.setData(data);
        wheel.setSelectedItemPosition(selected);
        wheel.setItemTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        wheel.setItemTextColor(Color.parseColor("#FB5363"));
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return wheel;
    }

    /**
     * from..to inclusive, each followed by unit, e.g. (1, 3, "月") gives 1月, 2月, 3月
     */
    protected static List<String> labels(int from, int to, String unit) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i + unit);
        }
        return list;
    }

    /**
     * the submit and cancel buttons run submit and cancel
     */
    protected void listen(final Runnable submit, final Runnable cancel) {
        setListener(new IPopupDialog() {
            @Override
            public void onCancel() {
                cancel.run();
            }

            @Override
            public void onSubmit() {
                submit.run();
            }
        });
    }
}
