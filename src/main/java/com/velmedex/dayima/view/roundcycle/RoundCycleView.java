/*
 * Custom view drawing one dot per day of the current calendar month around a ring, starting at the
 * top and going clockwise. Each setter stores its array and calls invalidate. onDraw looks up each
 * zero-based day index in the arrays: the phase arrays pick the colour (period before safe before
 * ovulation, grey otherwise), the has arrays dim it, and currentDay enlarges it. The number of
 * dots comes from today's month, not from the arrays.
 */
package com.velmedex.dayima.view.roundcycle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.joda.time.DateTime;

/** The current month's days (zero-based) as dots on a ring in phase colours; past days faded, today larger. */
public class RoundCycleView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] yimaDays = new int[0];
    private int[] safeDays = new int[0];
    private int[] ovulationDays = new int[0];
    private int[] hasYimaDays = new int[0];
    private int[] hasSafeDays = new int[0];
    private int[] hasOvulationDays = new int[0];
    private int currentDay;

    public RoundCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int[] getYimaDays() {
        return yimaDays;
    }

    public void setYimaDays(int[] yimaDays) {
        this.yimaDays = yimaDays;
        invalidate();
    }

    public int[] getSafeDays() {
        return safeDays;
    }

    public void setSafeDays(int[] safeDays) {
        this.safeDays = safeDays;
        invalidate();
    }

    public int[] getOvulationDays() {
        return ovulationDays;
    }

    public void setOvulationDays(int[] ovulationDays) {
        this.ovulationDays = ovulationDays;
        invalidate();
    }

    public int[] getHasYimaDays() {
        return hasYimaDays;
    }

    public void setHasYimaDays(int[] hasYimaDays) {
        this.hasYimaDays = hasYimaDays;
        invalidate();
    }

    public int[] getHasSafeDays() {
        return hasSafeDays;
    }

    public void setHasSafeDays(int[] hasSafeDays) {
        this.hasSafeDays = hasSafeDays;
        invalidate();
    }

    public int[] getHasOvulationDays() {
        return hasOvulationDays;
    }

    public void setHasOvulationDays(int[] hasOvulationDays) {
        this.hasOvulationDays = hasOvulationDays;
        invalidate();
    }

    public int getCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(int currentDay) {
        this.currentDay = currentDay;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dot count comes from the system clock's month, e.g. 31 in March; larger indices in
        // the arrays are never drawn.
        int days = new DateTime().dayOfMonth().getMaximumValue();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The dot radius is a sixteenth of the shorter half-side, so it scales with the view.
        float dot = Math.min(cx, cy) / 16;
        // Leaves room for today's dot, drawn 1.5 times larger.
        float ring = Math.min(cx, cy) - dot * 1.5f;
        for (int i = 0; i < days; i++) {
            // Subtracting a quarter turn puts day 0 at twelve o'clock; with 30 days, day 15 lands
            // at the bottom.
            double a = 2 * Math.PI * i / days - Math.PI / 2;
            mPaint.setColor(in(yimaDays, i) ? 0xFFFA828E : in(safeDays, i) ? 0xFFA58EDE
                    : in(ovulationDays, i) ? 0xFFB5D669 : 0xFFDDDDDD);
            if (in(hasYimaDays, i) || in(hasSafeDays, i) || in(hasOvulationDays, i)) {
                // Alpha is set after the colour because setColor replaces alpha too; the next
                // iteration's setColor restores full opacity.
                mPaint.setAlpha(100);
            }
            canvas.drawCircle(cx + ring * (float) Math.cos(a), cy + ring * (float) Math.sin(a),
                    i == currentDay ? dot * 1.5f : dot, mPaint);
        }
    }

    /**
     * Linear search, so an empty array matches nothing.
     */
    private static boolean in(int[] days, int day) {
        for (int d : days) {
            if (d == day) return true;
        }
        return false;
    }
}
