/*
 * Draws extra content onto a clock dial from canvas size, hand paddings and time.
 */
package com.mivaro.islamicprayertimes.inc.clock_view;

import android.graphics.Canvas;

import java.util.Calendar;

public interface DialOverlay {

    void onDraw(Canvas canvas, int width, int height, int hourHandPadding, int minuteHandPadding, Calendar calendar, boolean drawAntiAlias);
}
