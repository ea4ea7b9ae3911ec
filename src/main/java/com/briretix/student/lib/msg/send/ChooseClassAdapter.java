/*
 * Lists teacher classes for picking where a message is sent, keeping the choice as row indexes in
 * checkPosition. setChooseClassId installs the data and pre-checks rows whose group id is in a
 * given list, so it runs before rows are bound. Classes with no students are dimmed and cannot be
 * picked; tapping one only shows a toast. A valid tap toggles the row's highlight and checkbox in
 * place, updates checkPosition, then reports the position to the ClickListener set through
 * setListener.
 */
package com.briretix.student.lib.msg.send;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.model.TeacherGroupEntity;

import com.briretix.student.lib.R;

import java.util.ArrayList;

/**
 * Class：ChooseClassAdapter
 *
 * Func：选择发布消息的班级的适配器
 *
 */


 class ChooseClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
     /**
      * setChooseClassId replaces this list by reference, so the caller's list is the one read
      * here.
      */
     ArrayList<TeacherGroupEntity> mData = new ArrayList<>();
    /**
     * Holds adapter positions, not group ids. The values are boxed Integers, so a removal must
     * pass an Integer to match by value rather than by index.
     */
    public ArrayList<Integer> checkPosition = new ArrayList<>();
    LayoutInflater inflater;
    Context mContext;
    ClickListener mListener;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        RelativeLayout rlClass;
        TextView className;
        TextView stuNum;
        CheckBox checkBox;

        public MyViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.class_info_cardview);
            rlClass = (RelativeLayout) view.findViewById(R.id.rl_classInfo);
            className = (TextView) view.findViewById(R.id.class_name);
            stuNum = (TextView) view.findViewById(R.id.stu_num);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }

    public ChooseClassAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.msg_fragment_choose_class_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myHolder = (MyViewHolder) holder;
        TeacherGroupEntity tGroup = mData.get(position);
        myHolder.className.setText(tGroup.getGroupName());
        int sCount = tGroup.getSCount();
        // Both branches set alpha and focusability because a recycled holder may still carry the
        // other state.
        if(sCount <= 0) {
            myHolder.stuNum.setText(mContext.getString(R.string.no_student_number, sCount));
            myHolder.rlClass.setAlpha(0.5f);
            myHolder.rlClass.setFocusable(false);
        }else {
            myHolder.stuNum.setText(mContext.getString(R.string.stu_num, sCount));
            myHolder.rlClass.setAlpha(1f);
            myHolder.rlClass.setFocusable(true);
        }

        // The checked look is also set in both branches so that a reused holder drops the previous
        // row's selection.
        if(checkPosition.contains(Integer.valueOf(position))){
            myHolder.rlClass.setBackgroundResource(R.drawable.bg_class_selected_shape);
            myHolder.checkBox.setChecked(true);
        }else{
            myHolder.rlClass.setBackground(null);
            myHolder.checkBox.setChecked(false);
        }

        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the count of the group captured at bind time, which matches whether the row
                // was dimmed.
                if(tGroup.getSCount() > 0) {
                    // The int is auto-boxed here, so contains compares by value.
                    if (!checkPosition.contains(holder.getBindingAdapterPosition())) {
                        myHolder.rlClass.setBackgroundResource(R.drawable.bg_class_selected_shape);
                        myHolder.checkBox.setChecked(true);
                        checkPosition.add(holder.getBindingAdapterPosition());
                    } else {
                        myHolder.rlClass.setBackground(null);
                        myHolder.checkBox.setChecked(false);
                        checkPosition.remove(Integer.valueOf(holder.getBindingAdapterPosition()));//Integer.valueOf 明确移除是按对象
                    }
                    // Called after checkPosition has changed, so the listener sees the updated
                    // selection.
                    mListener.onClick(holder.getBindingAdapterPosition());
                } else {
                    ToastUtil.showShort(mContext, R.string.send_class_empty);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Example: ids [5, 9] with groups whose ids are 3, 5, 9 in that order adds positions 1 and 2.
     * No redraw is requested here, and rows show the new data and checks when they are next bound.
     */
    public void setChooseClassId(ArrayList<Integer> id, ArrayList<TeacherGroupEntity> mData) {
        this.mData = mData;
        for (int i = 0; i< mData.size(); i++) {
            if (id.contains(mData.get(i).getId())) {
                checkPosition.add(i);
            }
        }
    }

    public void setListener(ClickListener mListener) {
        this.mListener = mListener;
    }


    public interface ClickListener {
        void onClick(int position);
    }
}
