/*
 * A navigation entry with a small icon beside its label (the messages entry at the foot of the pad
 * navigation).
 */
package cn.briretix.yxt.commonui.button;

import android.content.Context;
import android.util.AttributeSet;

import cn.briretix.yxt.commonui.R;

public class NavButtonSmallIcon extends NavButton {

    public NavButtonSmallIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected int layoutRes() {
        return R.layout.commonui_nav_button_small_icon;
    }
}
