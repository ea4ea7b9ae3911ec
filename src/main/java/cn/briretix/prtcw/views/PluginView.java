/*
 * A native overlay placed over the Flutter activity at a rectangle Dart gives; its inner view is
 * the one Dart names by the tag showViewInFlutter returns.
 */
package cn.briretix.prtcw.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class PluginView extends FrameLayout {
    private final View view;

    public PluginView(Context context, View view) {
        super(context);
        this.view = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getView() {
        return view;
    }
}
