// A small replacement for the unavailable com.aigestudio.wheelpicker library, written from this
// app's callers.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * shows visibleItemCount rows of data centred on the selected one; dragging a row height up or
 * down selects the next or previous item
 */
public class WheelPicker extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List data = new ArrayList();
    private int selected;
    private int visibleItemCount = 3;
    private int itemTextSize;
    private int itemTextColor = Color.BLACK;
    private boolean atmospheric;
    private OnItemSelectedListener listener;
    private float downY;
    private int downPosition;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public List getData() {
        return data;
    }

    public void setData(List data) {
        this.data = data;
        selected = clamp(selected);
        invalidate();
    }

    public int getSelectedItemPosition() {
        return selected;
    }

    /**
     * does not call the listener
     */
    public void setSelectedItemPosition(int position) {
        selected = clamp(position);
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selected;
    }

    public int getVisibleItemCount() {
        return visibleItemCount;
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = count;
        requestLayout();
        invalidate();
    }

    public int getItemTextSize() {
        return itemTextSize;
    }

    /**
     * in px; each row is twice this high
     */
    public void setItemTextSize(int size) {
        itemTextSize = size;
        requestLayout();
        invalidate();
    }

    /**
     * colour of the selected row; the others are grey
     */
    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    public boolean isAtmospheric() {
        return atmospheric;
    }

    /**
     * when set, the rows around the selected one are drawn half transparent
     */
    public void setAtmospheric(boolean atmospheric) {
        this.atmospheric = atmospheric;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(position, data.size() - 1));
    }

    private int rowHeight() {
        return Math.max(1, itemTextSize * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(visibleItemCount * rowHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(itemTextSize);
        // baseline offset that centres a line of text on a y coordinate
        float centre = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        int half = visibleItemCount / 2;
        for (int i = -half; i <= half; i++) {
            int position = selected + i;
            if (position < 0 || position >= data.size()) {
                continue;
            }
            paint.setColor(i == 0 ? itemTextColor : Color.GRAY);
            if (atmospheric && i != 0) {
                paint.setAlpha(128);
            }
            canvas.drawText(String.valueOf(data.get(position)), getWidth() / 2f,
                    centre + i * rowHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            downPosition = selected;
            return true;
        }
        if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return true;
        }
        // dragging up (y decreasing) moves to later items, one per row height
        int position = clamp(downPosition + (int) ((downY - event.getY()) / rowHeight()));
        if (position != selected) {
            selected = position;
            invalidate();
            if (listener != null) {
                listener.onItemSelected(this, data.get(position), position);
            }
        }
        return true;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }
}
