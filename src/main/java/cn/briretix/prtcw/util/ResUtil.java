/*
 * Sizes for the avatar tiles: dp to pixels, and whether the device is a tablet (its smallest
 * width is 600 dp or more).
 */
package cn.briretix.prtcw.util;

import android.content.Context;

public class ResUtil {
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
