/*
 * A small dark message box in the middle of the screen, e.g. "加载中…" while the videos load.
 */
package net.evtatec.image.picturelib.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

public class ToastDialog extends Dialog {
    public enum InfoType {
        NONE
    }

    public ToastDialog(Context context, InfoType infoType, String message, boolean cancelable) {
        super(context);
        TextView text = new TextView(context);
        // 16 dp in pixels, truncated: at density 2.75 this is 44.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setTextColor(Color.WHITE);
        text.setText(message);
        // The TextView alone is the dialog's content; no layout resource is used.
        setContentView(text);
        setCancelable(cancelable);
        if (getWindow() != null) {
            // Black at alpha 0xCC of 0xFF, about 80% opaque; the null check skips it when the
            // dialog has no window.
            getWindow().setBackgroundDrawable(new ColorDrawable(0xCC000000));
        }
    }
}
