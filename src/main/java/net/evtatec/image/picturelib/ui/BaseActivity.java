/*
 * Base of the older picker screens: a title bar with a left action (back), a title and a right
 * action, found in the screen's layout by their ids.
 */
package net.evtatec.image.picturelib.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import net.evtatec.image.picturelib.R;

public class BaseActivity extends Activity {
    protected final String TAG = getClass().getSimpleName();
    protected TextView mActionLeft;
    protected TextView mActionRight;
    protected TextView mTitle;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mActionLeft = findViewById(R.id.pi_action_left);
        mActionRight = findViewById(R.id.pi_action_right);
        mTitle = findViewById(R.id.pi_title);
        mActionLeft.setOnClickListener(this::onLeftClick);
        mActionRight.setOnClickListener(this::onRightClick);
    }

    protected void setTitleText(int resId) {
        mTitle.setText(resId);
    }

    protected void setTitleText(String title) {
        mTitle.setText(title);
    }

    protected void setLeftText(int resId) {
        mActionLeft.setText(resId);
    }

    protected void setRightText(int resId) {
        mActionRight.setText(resId);
    }

    protected void onLeftClick(View v) {
        finish();
    }

    protected void onRightClick(View v) {
    }
}
