/*
 * Draws three fixed text lines centred horizontally, 100 px apart, with the first baseline at the
 * view's vertical centre. It also draws a horizontal line starting at the centre and a rectangle
 * filled with a vertical gradient that is translucent white at both ends and clear in the middle.
 * onSizeChanged stores the size that onDraw uses to find the centre. An OverScroller is stepped in
 * computeScroll.
 */
package com.velmedex.dayima.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.OverScroller;

public class WheelViewFover extends View {

    private String[] lines = {
            "我们是共产主义接班人",
            "才怪",
            "This Fover wheel"
    };

    private int mViewHeight;
    private int mViewWidth;
    private Paint mFontPaint;
    private OverScroller mOverScroll;
    private Paint mRectPaint;

    public WheelViewFover(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelViewFover(Context context) {
        this(context, null);
    }

    private void init() {
        mFontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFontPaint.setColor(Color.BLACK);
        mFontPaint.setTextAlign(Paint.Align.CENTER);
        mFontPaint.setTextSize(dpToPx(16));
        // Gradient runs from y 0 to y 200 in the translated canvas: white at alpha 150 at both
        // ends, clear from 25% to 55%. CLAMP gives rows above y 0 the top colour.
        Shader shader = new LinearGradient(0, 0, 0, 200, new int[]{
                Color.argb(150, 255, 255, 255),
                0,
                0,
                Color.argb(150, 255, 255, 255)
        }, new float[]{
                0f, 0.25f, 0.55f, 1f
        }, Shader.TileMode.CLAMP);
        mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRectPaint.setStyle(Paint.Style.FILL);
        mRectPaint.setShader(shader);
        mOverScroll = new OverScroller(getContext());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        mViewHeight = h;
        mViewWidth = w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Puts the origin at the view's centre; with CENTER alignment, text drawn at x 0 is
        // centred horizontally.
        canvas.translate(mViewWidth / 2, mViewHeight / 2);
        float left = 0;
        float separateHeight = 100;
        Paint.FontMetrics fontMetrics = mFontPaint.getFontMetrics();
        float as = fontMetrics.ascent;
        float ds = fontMetrics.descent;
        loge("as " + as);
        loge("ds " + ds);
        // Ascent is negative, so absolute values are summed: ascent -30 and descent 8 give 38.
        float fontHeight = Math.abs(as) + Math.abs(ds);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], left, i * separateHeight, mFontPaint);
        }
        // Runs from the centre out to x mViewWidth, so half the line lies past the right edge.
        canvas.drawLine(0, 0, mViewWidth, 0, mFontPaint);
        // the overlay spans both sides of the centred lines, from the top of the first line's
        // glyphs to y 200, where the gradient ends
        canvas.drawRect(-300, -fontHeight, 300, 200, mRectPaint);
    }

    private void loge(String msg) {
        Log.e("Fover", msg);
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Scales by the physical horizontal dpi: xdpi 320 gives a factor of 2, so 16 dp becomes 32
        // px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    public void computeScroll() {
        // Steps the scroller while a scroll or fling is in progress.
        if (mOverScroll.computeScrollOffset()) {
            mOverScroll.getCurrY();
        }
        super.computeScroll();
    }


}
