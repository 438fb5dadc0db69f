// Stand-in for SuperToasts (com.github.johnpersano.supertoasts), an outside library not served by
// any registry. Only the member the app calls.
package com.github.johnpersano.supertoasts.library.utils;

import android.graphics.Color;

public class PaletteUtils {

    /** "9C27B0" (with or without a leading '#') gives that opaque colour as a color int. */
    public static int getSolidColor(String color) {
        return Color.parseColor(color.startsWith("#") ? color : "#" + color);
    }
}
