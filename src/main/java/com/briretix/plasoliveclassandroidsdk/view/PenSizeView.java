/*
 * One line width of the pen picker, selected when checked.
 */
package com.briretix.plasoliveclassandroidsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PenSizeView extends View {
    public PenSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
    }
}
