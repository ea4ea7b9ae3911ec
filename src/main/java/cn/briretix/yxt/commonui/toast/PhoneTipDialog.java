/*
 * A small dialog with one message of the phone forms, marked as a success (green) or a failure
 * (red); the caller decides what dismissing it does.
 */
package cn.briretix.yxt.commonui.toast;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import cn.briretix.yxt.commonui.R;

public class PhoneTipDialog extends Dialog {

    public PhoneTipDialog(Context context, String message, boolean isSuccess) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView text = new TextView(context);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        text.setCompoundDrawablePadding(padding / 2);
        text.setCompoundDrawablesWithIntrinsicBounds(0,
                isSuccess ? R.drawable.commonui_phone_tip_success : R.drawable.commonui_phone_tip_fail, 0, 0);
        text.setText(message);
        setContentView(text);
    }
}
