/*
 * Stand-in for com.haozhang.lib.SlantedTextView (the slanted corner label library, not served by
 * the registry): a plain label whose "slanted background" is its background colour.
 */
package com.haozhang.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SlantedTextView extends TextView {

    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlantedTextView setSlantedBackgroundColor(int color) {
        setBackgroundColor(color);
        return this;
    }
}
