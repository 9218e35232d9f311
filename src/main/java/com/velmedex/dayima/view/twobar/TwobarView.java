/*
 * Custom view drawing two filled bars on a shared scale. setValue stores interval and duration and
 * invalidates. onDraw sizes each bar to its value over the larger one and writes the value with 天
 * near the bar's left end.
 */
package com.velmedex.dayima.view.twobar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/** Two horizontal bars, cycle interval above period duration, scaled to the larger and labelled in days. */
public class TwobarView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mInterval;
    private int mDuration;

    public TwobarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setValue(int interval, int duration) {
        mInterval = interval;
        mDuration = duration;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int max = Math.max(mInterval, mDuration);
        // Nothing is drawn when both values are zero or negative, which also keeps the division in
        // drawBar from using zero.
        if (max <= 0) return;
        float barHeight = getHeight() * 0.45f;
        drawBar(canvas, 0, barHeight, mInterval, max, 0xFFA58EDE);
        drawBar(canvas, getHeight() - barHeight, barHeight, mDuration, max, 0xFFFA828E);
    }

    private void drawBar(Canvas canvas, float top, float height, int value, int max, int color) {
        mPaint.setColor(color);
        // With interval 28 and duration 5, the top bar spans the full width and the lower one 5/28
        // of it.
        canvas.drawRect(0, top, getWidth() * value / (float) max, top + height, mPaint);
        mPaint.setColor(Color.WHITE);
        // x is half the text size; the y term centres the text vertically within the bar.
        canvas.drawText(value + "天", mPaint.getTextSize() / 2,
                top + (height - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
    }
}
