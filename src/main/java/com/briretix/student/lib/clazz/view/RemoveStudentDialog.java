/*
 * Asks for confirmation before removing a student from a class. The constructor stores the student
 * and callback and then inflates the layout. The tip names the student, the cancel button just
 * dismisses, and the remove button calls RemoveStudent.remove before dismissing.
 * setLocationAndHeight places the dialog at the bottom and shows it.
 */
package com.briretix.student.lib.clazz.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.http.model.Student;

import com.briretix.student.lib.R;

public class RemoveStudentDialog extends Dialog implements View.OnClickListener{
	Context mContext;
	private TextView tvCancel;
	private TextView tvRemove;
	private TextView tvTip;
	private Student entity;
	private RemoveStudent removeStudent;
	/**
	 * The student and callback are stored before init because init reads the student to build the
	 * tip text.
	 */
	public RemoveStudentDialog(Context context, Student entity, RemoveStudent removeStudent) {
		super(context);
		this.entity = entity;
		this.removeStudent = removeStudent;
		init(context);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private void init(Context context){
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.mContext = context;
		this.setContentView(R.layout.dialog_remove_student);
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		tvRemove = (TextView) findViewById(R.id.tvRemove);
		tvTip = (TextView) findViewById(R.id.tvTip);
		// With no student, the tip keeps the layout's default text.
		if(entity != null && mContext != null){
			tvTip.setText(String.format(mContext.getString(R.string.remove_student), entity.getName()));
		}
		tvCancel.setOnClickListener(this);
		tvRemove.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tvCancel) {
				this.dismiss();
		} else if (id == R.id.tvRemove) {
				// The callback is called without a null check, so a remove tap needs it to have
				// been supplied. It runs before dismiss.
				removeStudent.remove();
				this.dismiss();
		}
	}

	/**
	 * Height is in dp, and 0 keeps the layout height. The dialog is bottom-aligned, 16dp above the
	 * edge, and is shown here.
	 */
	public void setLocationAndHeight(int height){
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		if (height != 0){
            params.height = ViewUtil.dp2px(mContext, height);
        }
        params.y = ViewUtil.dp2px(mContext, 16);
		dialogWindow.setAttributes(params);
		dialogWindow.setGravity(Gravity.BOTTOM);
		show();
	}

	public interface RemoveStudent{
		void remove();
	}
}
