/*
 * Unit conversion for the board's native views.
 */
package com.briretix.plasoliveclassandroidsdk.util;

import android.content.Context;

public final class Res {
    private Res() {
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
