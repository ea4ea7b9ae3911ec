/*
 * Shows the current user's class groups as cards: name, student count, remarks, active date range
 * and an expiry tag. setData replaces the rows. Each bind tags the row and its more button with
 * the position and the view itself, and onClick passes these to the ClickListener. Only the
 * creator of a group gets the more button; other users see the boss badge instead.
 */
package com.briretix.student.lib.clazz.list.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.briretix.yxt.http.model.TeacherGroupEntity;
import cn.briretix.yxt.http.util.login.LoginRespUtil;

import com.briretix.student.lib.R;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class TMyClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    List<TeacherGroupEntity> dataList = new ArrayList<>();

    Context mContext;

    public TMyClassAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Copies the entries into the adapter's own list and redraws everything. The caller's list is
     * not kept.
     */
    public void setData(List<TeacherGroupEntity> list) {
        if (dataList.size() > 0) {
            dataList.clear();
        }
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public List<TeacherGroupEntity> getData() {
        return dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.teacher_class_adapter_layout, parent, false);
        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        TeacherGroupEntity teacherGroup = dataList.get(position);
        myViewHolder.className.setText(teacherGroup.getGroupName());
        myViewHolder.stuNum.setText(mContext.getString(R.string.group_student_num, teacherGroup.getSCount()));
        myViewHolder.descTv.setText(teacherGroup.getGroupRemarks());
        isShowExpireTip(teacherGroup, myViewHolder.expireTv);
        // Unlike the phone list, dates come from the active start and end times, not begin/end
        // time.
        myViewHolder.classDate.setText(TimeUtil.format(teacherGroup.getActiveStartMs(), TimeUtil.formatStringYMD) + " ~ " + TimeUtil.format(teacherGroup.getActiveEndMs(), TimeUtil.formatStringYMD));

        // Compares the creator id with the logged-in user's id. A match shows the more button, and
        // anyone else sees the boss image instead.
        if (teacherGroup.getCreaterId() == LoginRespUtil.getBriretixUserId()) {
            myViewHolder.bossIv.setVisibility(View.GONE);
            myViewHolder.moreImage.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.bossIv.setVisibility(View.VISIBLE);
            myViewHolder.moreImage.setVisibility(View.GONE);
        }
        myViewHolder.itemView.setOnClickListener(this);
        myViewHolder.moreImage.setOnClickListener(this);
        myViewHolder.itemView.setTag(R.id.tag_position, position);
        myViewHolder.itemView.setTag(R.id.tag_view, myViewHolder.itemView);

        myViewHolder.moreImage.setTag(R.id.tag_position, position);
        myViewHolder.moreImage.setTag(R.id.tag_view, myViewHolder.moreImage);

    }

    /**
     * Shows the tag whenever fewer than 31 whole days remain, with no separate overdue case.
     * Truncating division means 36 hours left gives day 1 and its countdown text, while 2 days
     * past the end gives day -2 and the "today" text.
     */
    private void isShowExpireTip(TeacherGroupEntity teacherGroup, TextView tvTip) {
        long curDataSec = System.currentTimeMillis();
        long endDateSec = teacherGroup.getActiveEndMs();
        long diff = endDateSec - curDataSec;
        int day = (int) (diff / 1000 / 60 / 60 / 24);
        if (day <= 30) {//30天内显示到期
            tvTip.setVisibility(View.VISIBLE);
            if (day >= 1) {
                tvTip.setText(mContext.getString(R.string.expire_class_time, day));
            } else {
                tvTip.setText(mContext.getString(R.string.expire_class_today));
            }
        } else {
            tvTip.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }


    /**
     * Requires setListener to have been called first. No search key is passed here, unlike the
     * phone adapter.
     */
    @Override
    public void onClick(View view) {
        mListener.click((Integer) view.getTag(R.id.tag_position), view.getId(), (View) view.getTag(R.id.tag_view));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView className;
        TextView stuNum;
        TextView classDate;
        TextView descTv;
        ImageView bossIv;
        ImageView moreImage;
        TextView expireTv;

        /**
         * Resolves the child views once per holder so that binding only sets their content.
         */
        public MyViewHolder(View v) {
            super(v);

            className = v.findViewById(R.id.class_name);
            stuNum = v.findViewById(R.id.class_stu_num);
            classDate = v.findViewById(R.id.expire_date);
            bossIv = v.findViewById(R.id.boss_image);
            moreImage = v.findViewById(R.id.more_image);
            expireTv = v.findViewById(R.id.class_expire_tv);
            descTv = v.findViewById(R.id.desc);
        }

    }

    public void setListener(ClickListener listener) {
        this.mListener = listener;
    }

    ClickListener mListener;

    public interface ClickListener {
        public void click(int position, int id, View itemView);
    }
}
