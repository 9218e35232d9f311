/*
 * Custom view that draws one month as a grid: a header row of weekday names, then the days placed
 * by weekday with Sunday first. A day is circled in one colour if it is a period day, or otherwise
 * in another if it is an ovulation day. The month comes from setDate, and both day lists hold
 * 1-based days of that month. The setters only store their values and do not call invalidate.
 */
package com.velmedex.dayima.view.canlendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import java.util.Collections;
import java.util.List;

/** One month as a week grid, with period and ovulation days (1-based day of month) circled. */
public class CalendarSView extends View {

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DateTime mDate = new DateTime();
    private List<Integer> mYimaDays = Collections.emptyList();
    private List<Integer> mOvulationDays = Collections.emptyList();

    public CalendarSView(Context context) {
        super(context);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDate(DateTime date) {
        mDate = date;
    }

    public DateTime getDate() {
        return mDate;
    }

    public void setYimaDays(List<Integer> days) {
        mYimaDays = days;
    }

    public void setOvulationDays(List<Integer> days) {
        mOvulationDays = days;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Joda counts Monday 1 .. Sunday 7; Sunday goes in column 0.
        int offset = new LocalDate(mDate.getYear(), mDate.getMonthOfYear(), 1).getDayOfWeek() % 7;
        int days = mDate.dayOfMonth().getMaximumValue();
        // One header row plus the week rows. For March 2018 the offset is 4 (1 March is a
        // Thursday) and days is 31, so (4 + 31 + 6) / 7 = 5 week rows, 6 rows in all.
        int rows = (offset + days + 6) / 7 + 1;
        float w = getWidth() / 7f;
        float h = getHeight() / (float) rows;
        float r = Math.min(w, h) * 0.4f;
        mPaint.setTextSize(r * 0.8f);
        // Baseline shift that centres the glyphs vertically on the given y.
        float dy = -(mPaint.ascent() + mPaint.descent()) / 2;

        mPaint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], w * (i + 0.5f), h / 2 + dy, mPaint);
        }
        for (int d = 1; d <= days; d++) {
            int cell = offset + d - 1;
            float x = w * (cell % 7 + 0.5f);
            float y = h * (cell / 7 + 1.5f);
            // A period day wins over an ovulation day if it is in both lists; 0 means no circle
            // and dark grey text.
            int color = mYimaDays.contains(d) ? 0xFFFA828E : mOvulationDays.contains(d) ? 0xFFB5D669 : 0;
            if (color != 0) {
                mPaint.setColor(color);
                canvas.drawCircle(x, y, r, mPaint);
            }
            mPaint.setColor(color != 0 ? Color.WHITE : Color.DKGRAY);
            canvas.drawText(String.valueOf(d), x, y + dy, mPaint);
        }
    }
}
