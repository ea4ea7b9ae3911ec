/*
 * Stand-in for com.lihang.ShadowLayout of ShadowLayout (not the library): a FrameLayout without
 * the shadow; setLayoutBackground sets its background colour.
 */
package com.lihang;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {
    public ShadowLayout(Context context) {
        super(context);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutBackground(int color) {
        setBackgroundColor(color);
    }
}
