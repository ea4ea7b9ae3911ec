/*
 * A navigation entry whose icon is the user's round avatar (the teacher's "mine" entry on pads).
 */
package cn.briretix.yxt.commonui.button;

import android.content.Context;
import android.util.AttributeSet;

import cn.briretix.yxt.commonui.R;

public class NavButtonCircle extends NavButton {

    public NavButtonCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutRes() {
        return R.layout.commonui_nav_button_circle;
    }
}
