/*
 * Loads fonts from the app's assets and keeps each Typeface in a static table keyed by asset path,
 * so each path is read once and then shared by all instances.
 */
package com.mivaro.islamicprayertimes.inc;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class Font_icon_manager {

    private static Hashtable<String, Typeface> cached_icons = new Hashtable<>();

    public Typeface get_icons(String path, Context cx) {
        Typeface icons = cached_icons.get(path);

        if (icons == null) {
            icons = Typeface.createFromAsset(cx.getAssets(), path);
            cached_icons.put(path, icons);
        }

        return icons;
    }
}
