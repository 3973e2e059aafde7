/*
 * Sets its font to the ionicons file from the app's assets when constructed, so its text draws as
 * icon glyphs. The one-argument constructor delegates with null attributes, so views made in code
 * and views inflated from layouts both get the font.
 */
package com.mivaro.islamicprayertimes.inc;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView to display icon
 */
public class Textview_icon extends AppCompatTextView {

    public Textview_icon(Context context) {
        this(context, null);
    }

    public Textview_icon(Context context, AttributeSet attrs) {
        super(context, attrs);
        String path = "icon_fonts/ionicons.ttf";
        Typeface icons = Typeface.createFromAsset(context.getAssets(),path);
        this.setTypeface(icons);
    }
}
