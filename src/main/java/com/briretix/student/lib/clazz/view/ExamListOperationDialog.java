/*
 * Shows a bottom-anchored action sheet for an exam list item with report, recall and delete
 * entries plus a cancel area. Each constructor runs init, which inflates the layout, wires every
 * entry to onClick and reveals the entries whose visibility flags are true. A tap on any entry
 * calls the matching ExamListOperation method, if one was set with setOperation, and then
 * dismisses the dialog. setLocationAndHeight sizes and positions the window and shows it, so
 * callers use it instead of show.
 */
package com.briretix.student.lib.clazz.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.briretix.yxt.commonui.util.view.ViewUtil;

import com.briretix.student.lib.R;

public class ExamListOperationDialog extends Dialog implements View.OnClickListener{

    Context mContext;
    private RelativeLayout rl_cancel;
    private LinearLayout llReport;
    private LinearLayout llRecall;
    private LinearLayout llDelete;
    private ExamListOperation operation;

    /**
     * Read by init. Only the three-flag constructor sets these before init runs; the others leave
     * them false.
     */
    private boolean reportVisible;
    private boolean recallVisible;
    private boolean deleteVisible;

    protected ExamListOperationDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public ExamListOperationDialog(Context context, int theme) {
        super(context, theme);
        init(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The flags are assigned before init because init decides visibility and margins from them;
     * assigning them afterwards would leave every entry hidden.
     */
    public ExamListOperationDialog(Context context, boolean reportVisible, boolean recallVisible, boolean deleteVisible) {
        super(context);
        this.reportVisible = reportVisible;
        this.recallVisible = recallVisible;
        this.deleteVisible = deleteVisible;
        init(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    // 参数未使用，所有操作项保持布局默认的可见性
    public ExamListOperationDialog(Context context, int width, int height, boolean visible) {
        super(context);
        init(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void init(Context context){
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mContext = context;
        this.setContentView(R.layout.dialog_exam_list_operation);
        rl_cancel = (RelativeLayout) findViewById(R.id.rl_cancel);
        rl_cancel.setOnClickListener(this);
        llReport = (LinearLayout) findViewById(R.id.llReport);
        llRecall = (LinearLayout) findViewById(R.id.llRecall);
        llDelete = (LinearLayout) findViewById(R.id.llDelete);
        llReport.setOnClickListener(this);
        llRecall.setOnClickListener(this);
        llDelete.setOnClickListener(this);
        if (reportVisible){
            llReport.setVisibility(View.VISIBLE);
        }
        if (recallVisible){
            llRecall.setVisibility(View.VISIBLE);
        }
        if (deleteVisible){
            llDelete.setVisibility(View.VISIBLE);
        }
        // When recall is the only possible entry, its left margin is cleared so it is not offset.
        // This also happens in the constructors that leave all flags false.
        if (!reportVisible && !deleteVisible){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llRecall.getLayoutParams();
            params.leftMargin = ViewUtil.dp2px(context, 0);
            llRecall.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llReport) {
                if (operation != null){
                    operation.report();
                }
        } else if (id == R.id.llRecall) {
                if (operation != null){
                    operation.recall();
                }
        } else if (id == R.id.llDelete) {
                if (operation != null){
                    operation.delete();
                }
        }
        this.dismiss();
    }

    public void setOperation(ExamListOperation operation) {
        this.operation = operation;
    }

    /**
     * Height is in dp, and 0 keeps the layout's own height. The window sits at the bottom, raised
     * 12dp by y, and is shown at the end of this call.
     */
    public void setLocationAndHeight(int height){
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        if (height != 0){
            params.height = ViewUtil.dp2px(mContext, height);
        }
        params.y = ViewUtil.dp2px(mContext, 12);
        dialogWindow.setAttributes(params);
        dialogWindow.setGravity(Gravity.BOTTOM);
        show();
    }

    public interface ExamListOperation {
        void report();
        void recall();
        void delete();
    }
}
