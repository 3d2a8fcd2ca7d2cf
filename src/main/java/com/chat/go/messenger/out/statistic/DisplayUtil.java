/*
 * Converts dp and sp to pixels from the display metrics of the given resources.
 */
package com.chat.go.messenger.out.statistic;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DisplayUtil {

    public static float dpToPx(Resources resources, float dp) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Adds half a pixel without truncating, so 28 dp at density 2.0 gives 56.5.
        return (metrics.density * dp + 0.5f);
    }

    public static float spToPx(Resources resources, float sp) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (metrics.scaledDensity * sp);
    }

}
