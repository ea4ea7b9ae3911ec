/*
 * A rounded confirmation dialog: an optional tip icon, a title, a message, and cancel / OK
 * buttons whose taps go to the ClickListener (the dialog stays open until the listener closes it).
 */
package cn.briretix.yxt.commonui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briretix.yxt.commonui.R;

public class ConfirmDialogRound extends Dialog {

    public interface ClickListener {
        void sure();

        void cancle();
    }

    public final TextView titleTv;
    public final TextView contentTv;
    public final TextView okTv;
    public final TextView cancelTv;
    public final ImageView imgvTipIcon;
    private ClickListener listener;

    public ConfirmDialogRound(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.commonui_dialog_confirm_round);
        titleTv = findViewById(R.id.confirm_round_title);
        contentTv = findViewById(R.id.confirm_round_content);
        okTv = findViewById(R.id.confirm_round_ok);
        cancelTv = findViewById(R.id.confirm_round_cancel);
        imgvTipIcon = findViewById(R.id.confirm_round_icon);
        okTv.setOnClickListener(v -> {
            if (listener != null) {
                listener.sure();
            }
        });
        cancelTv.setOnClickListener(v -> {
            if (listener != null) {
                listener.cancle();
            } else {
                dismiss();
            }
        });
    }

    /** The message, and the texts of OK and cancel (0 keeps a button's own text). */
    public void setContent(int message, int okText, int cancelText) {
        contentTv.setText(message);
        if (okText != 0) {
            okTv.setText(okText);
        }
        if (cancelText != 0) {
            cancelTv.setText(cancelText);
        }
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }
}
