package com.mivaro.islamicprayertimes.inc.clock_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.mivaro.islamicprayertimes.R;

import java.util.Calendar;

/**
 * An analog clock from layouts: a face drawable with the hour and minute hands of the set time.
 */
public class CustomAnalogClock extends View {

    /** Size in dp when the layout leaves it to the view. */
    private static final int DEFAULT_SIZE_DP = 64;

    private final DialOverlay hands = new HandsOverlay(Color.WHITE);
    private Drawable face;
    private Calendar calendar = Calendar.getInstance();

    public CustomAnalogClock(Context context) {
        super(context);
        setFace(R.drawable.default_face);
    }

    public CustomAnalogClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFace(R.drawable.default_face);
    }

    /**
     * Only the hour and minute of the given time are shown.
     */
    public void setTime(Calendar calendar) {
        this.calendar = (Calendar) calendar.clone();
        invalidate();
    }

    public void setFace(int drawableRes) {
        face = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The face is the largest square centred in the view.
        int size = Math.min(width, height);
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        face.setBounds(left, top, left + size, top + size);
        face.draw(canvas);
        hands.onDraw(canvas, width, height, size / 4, size / 8, calendar, true);
    }
}
