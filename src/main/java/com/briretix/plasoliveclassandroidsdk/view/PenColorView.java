/*
 * One colour of the pen picker: its background resource, and selected when checked.
 */
package com.briretix.plasoliveclassandroidsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PenColorView extends View {
    public PenColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRes(int backgroundRes) {
        setBackgroundResource(backgroundRes);
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
    }
}
