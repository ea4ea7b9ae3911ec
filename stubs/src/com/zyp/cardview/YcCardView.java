/*
 * Stand-in for com.zyp.cardview.YcCardView (not the library): a FrameLayout in place of the
 * shadowed card.
 */
package com.zyp.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YcCardView extends FrameLayout {
    public YcCardView(Context context) {
        super(context);
    }

    public YcCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
