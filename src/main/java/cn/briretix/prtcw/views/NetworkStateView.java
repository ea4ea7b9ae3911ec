/*
 * A tile's network sign, drawn light on the dark board theme and dark on the light one.
 */
package cn.briretix.prtcw.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NetworkStateView extends ImageView {
    public NetworkStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDark(boolean dark) {
        setColorFilter(dark ? Color.WHITE : Color.DKGRAY);
    }
}
