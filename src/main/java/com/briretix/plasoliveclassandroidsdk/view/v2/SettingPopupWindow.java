/*
 * The mini-lesson recorder's settings popup, shown beside the control bar: whether the camera
 * picture is recorded and whether the microphone is on, kept in preferences.
 */
package com.briretix.plasoliveclassandroidsdk.view.v2;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.briretix.plasoliveclassandroidsdk.R;

public class SettingPopupWindow extends BasePopupWindow {
    public SettingPopupWindow(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("upime_settings", Context.MODE_PRIVATE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        content.addView(option(context, preferences, R.string.mini_lesson_record_camera, "record_camera"));
        content.addView(option(context, preferences, R.string.mini_lesson_record_microphone, "record_microphone"));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private static CheckBox option(Context context, SharedPreferences preferences, int text, String key) {
        CheckBox box = new CheckBox(context);
        box.setText(text);
        box.setChecked(preferences.getBoolean(key, true));
        box.setOnCheckedChangeListener((button, checked) -> preferences.edit().putBoolean(key, checked).apply());
        return box;
    }

    /** Shows the popup to the left of the control bar's settings button. */
    public void showMinLisess(View anchor) {
        int[] position = new int[2];
        anchor.getLocationOnScreen(position);
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        showAtLocation(anchor, Gravity.TOP | Gravity.START,
                position[0] - getContentView().getMeasuredWidth(), position[1]);
    }
}
