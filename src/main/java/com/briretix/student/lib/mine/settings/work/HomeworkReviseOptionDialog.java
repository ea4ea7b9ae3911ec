/*
 * Bottom sheet for choosing whether homework needs revising, with a check mark on the row matching
 * the noRevise value passed in. Tapping a row dismisses the sheet and reports that row's value
 * through Listener. Closing or touching outside cancels without any callback.
 */
package com.briretix.student.lib.mine.settings.work;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.briretix.yxt.commonui.util.screen.ScreenUtils;

import com.briretix.student.lib.R;

/** 作业批改状态选项弹窗。 */
public class HomeworkReviseOptionDialog extends Dialog {

    public interface Listener {
        /**
         * Receives true for the no-revise row and false for the revise-needed row.
         */
        void onPick(boolean noRevise);
    }

    public HomeworkReviseOptionDialog(Context context, boolean noRevise, Listener listener) {
        super(context, R.style.dialogNoBg);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_homework_revise_option, null);
        setContentView(view);

        ImageView ivNeed = view.findViewById(R.id.ivCheckNeed);
        ImageView ivNo = view.findViewById(R.id.ivCheckNo);
        ivNeed.setVisibility(noRevise ? View.GONE : View.VISIBLE);
        ivNo.setVisibility(noRevise ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.ivClose).setOnClickListener(v -> cancel());
        view.findViewById(R.id.rowReviseNeed).setOnClickListener(v -> pick(listener, false));
        view.findViewById(R.id.rowReviseNo).setOnClickListener(v -> pick(listener, true));

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Spans the full screen width at content height, pinned to the bottom with the
            // background dimmed to 0.45.
            params.width = ScreenUtils.getScreenWidthPixels(context);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.dimAmount = 0.45f;
            window.setGravity(Gravity.BOTTOM);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(params);
            window.setWindowAnimations(R.style.bottomToTop);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void pick(Listener listener, boolean noRevise) {
        // Dismisses first, then notifies; with a null listener a tap only closes the sheet.
        dismiss();
        if (listener != null) listener.onPick(noRevise);
    }
}
