package com.mivaro.islamicprayertimes.inc.clock_view;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Calendar;

/**
 * Draws the hour and minute hands from the dial's centre. Each hand stops its padding short of
 * the dial's edge, so a larger padding gives a shorter hand.
 */
public class HandsOverlay implements DialOverlay {

    private final Paint paint = new Paint();

    public HandsOverlay(int color) {
        paint.setColor(color);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onDraw(Canvas canvas, int width, int height, int hourHandPadding, int minuteHandPadding, Calendar calendar, boolean drawAntiAlias) {
        paint.setAntiAlias(drawAntiAlias);
        float radius = Math.min(width, height) / 2f;
        float minutes = calendar.get(Calendar.MINUTE);
        // The hour hand moves on between the hours with the minutes.
        float hours = calendar.get(Calendar.HOUR) + minutes / 60f;

        paint.setStrokeWidth(radius / 10f);
        drawHand(canvas, width / 2f, height / 2f, radius - hourHandPadding, hours / 12f);
        paint.setStrokeWidth(radius / 16f);
        drawHand(canvas, width / 2f, height / 2f, radius - minuteHandPadding, minutes / 60f);
    }

    /**
     * Draws one hand at a fraction of a full turn, clockwise from 12 o'clock.
     */
    private void drawHand(Canvas canvas, float centerX, float centerY, float length, float turn) {
        double angle = turn * 2 * Math.PI;
        canvas.drawLine(centerX, centerY,
                centerX + (float) (length * Math.sin(angle)),
                centerY - (float) (length * Math.cos(angle)), paint);
    }
}
