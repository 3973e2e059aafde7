/*
 * Draws a horizontal track with a green span between two round thumbs and turns touches into a
 * selected min and max value. The adapter defines the value scale, and every stored value passes
 * through snap, so the adapter must be set before any setter or drawing. A press picks which thumb
 * to drag and moves move it. A release or cancel reports the final pair to the listener. Reports
 * during the drag go out only when notify-while-dragging is on and a value really changed.
 */
package com.mivaro.islamicprayertimes.inc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mivaro.islamicprayertimes.R;

/**
 * A bar with two thumbs that select a range of the values its adapter gives. A touch moves the
 * nearer thumb; values snap to the adapter's steps, and the min thumb never passes the max thumb
 * (they may meet).
 */
public class RangeSeekBar extends View {

    /**
     * The values of the bar: min to max, and with steps only the steps (in ascending order).
     */
    public interface RangeAdapter {
        int getMinRangeValue();

        int getMaxRangeValue();

        boolean hasRangeSteps();

        int getRangeStepsCount();

        /**
         * Called with indexes 0 to getRangeStepsCount() - 1; snap reads index 0 without checking
         * the count.
         */
        int getRangeStep(int stepIndex);
    }

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar parent, int minValue, int maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ten density-independent pixels, e.g. 20 px at density 2. It also insets the track so that a
     * thumb at either end stays inside the padding.
     */
    private final float thumbRadius;
    private RangeAdapter adapter;
    private OnRangeSeekBarChangeListener listener;
    private boolean notifyWhileDragging;
    private boolean draggingMax;
    private int selectedMinValue;
    private int selectedMaxValue;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        paint.setStrokeWidth(4 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Selects the adapter's whole range.
     */
    public void setAdapter(RangeAdapter adapter) {
        this.adapter = adapter;
        selectedMinValue = snap(adapter.getMinRangeValue());
        selectedMaxValue = snap(adapter.getMaxRangeValue());
        invalidate();
    }

    public void setSelectedMinValue(int value) {
        // Clamped to the current max, e.g. with max 30 a request for 45 stores 30;
        // setSelectedMaxValue mirrors this from below.
        selectedMinValue = Math.min(snap(value), selectedMaxValue);
        invalidate();
    }

    public void setSelectedMaxValue(int value) {
        selectedMaxValue = Math.max(snap(value), selectedMinValue);
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The adapter's value nearest to the given one.
     */
    private int snap(float value) {
        // Without steps the value is clamped to the adapter's range and rounded, e.g. 61.4 on
        // 0..60 gives 60.
        if (!adapter.hasRangeSteps()) {
            return Math.round(Math.max(adapter.getMinRangeValue(), Math.min(adapter.getMaxRangeValue(), value)));
        }
        int best = adapter.getRangeStep(0);
        for (int i = 1; i < adapter.getRangeStepsCount(); i++) {
            int step = adapter.getRangeStep(i);
            // Strict less-than keeps the earlier step on a tie: with steps 0, 15, 30 and value
            // 22.5 the result is 15.
            if (Math.abs(step - value) < Math.abs(best - value)) {
                best = step;
            }
        }
        return best;
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        return getWidth() - getPaddingRight() - thumbRadius - trackLeft();
    }

    private float valueToX(int value) {
        int min = adapter.getMinRangeValue();
        // Linear map across the track. For example, padding 0, radius 20 and width 440 give a 400
        // px track starting at 20, so 15 on 0..60 lands at 120.
        return trackLeft() + trackWidth() * (value - min) / (adapter.getMaxRangeValue() - min);
    }

    private float xToValue(float x) {
        int min = adapter.getMinRangeValue();
        // Inverse of valueToX. A touch beyond the track yields a value outside the range, which
        // snap then maps to the nearest allowed value.
        return min + (x - trackLeft()) / trackWidth() * (adapter.getMaxRangeValue() - min);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One thumb diameter plus vertical padding; resolveSize may shrink or grow this to fit the
        // parent's spec.
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = valueToX(selectedMinValue);
        float maxX = valueToX(selectedMaxValue);

        paint.setColor(ContextCompat.getColor(getContext(), R.color.SilverDark));
        // The full grey track goes first so that the green selection and the thumbs are painted
        // over it.
        canvas.drawLine(trackLeft(), y, trackLeft() + trackWidth(), y, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.greenColor));
        canvas.drawLine(minX, y, maxX, y, paint);
        canvas.drawCircle(minX, y, thumbRadius, paint);
        canvas.drawCircle(maxX, y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb follows the touch. When both stand on one value, the side of
                // the touch picks the thumb.
                float minX = valueToX(selectedMinValue);
                float maxX = valueToX(selectedMaxValue);
                // For example, with minX 100 and maxX 300, a touch at 210 is 110 and 90 away, so
                // the max thumb moves. An exact tie between separate thumbs goes to the min thumb.
                draggingMax = Math.abs(x - maxX) < Math.abs(x - minX) || (minX == maxX && x > maxX);
                // Keeps a parent pager from taking the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(x, notifyWhileDragging);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x, notifyWhileDragging);
                return true;
            case MotionEvent.ACTION_UP:
                // The last move never notifies by itself, so the listener hears the final pair
                // exactly once here, changed or not.
                moveThumb(x, false);
                notifyListener();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture reports the values as they stand, without moving a thumb.
                notifyListener();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Moves the dragged thumb to the value under x, and notifies a change when asked.
     */
    private void moveThumb(float x, boolean notify) {
        int oldMin = selectedMinValue;
        int oldMax = selectedMaxValue;
        if (draggingMax) {
            setSelectedMaxValue(snap(xToValue(x)));
        } else {
            setSelectedMinValue(snap(xToValue(x)));
        }
        // Values are compared with those from before this move, so a drag that stays within one
        // step sends nothing.
        if (notify && (oldMin != selectedMinValue || oldMax != selectedMaxValue)) {
            notifyListener();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue);
        }
    }
}
