/*
 * Backs the teacher-share list: it holds TeacherShareResp items, binds each row's title, teacher
 * and share time, and colours a label chosen from the first file's type. setData appends, so
 * callers that replace the list must call clearData first. clearData sends no notification, so the
 * RecyclerView only redraws on the following setData. A click reports only the row position to the
 * registered OnClickListener, and the caller looks the item up through getData, which returns this
 * same backing list.
 */
package com.briretix.student.lib.mine.teachershare;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.briretix.yxt.http.api.response.TeacherShareResp;
import cn.briretix.yxt.util.time.TimeFormatUtil;

import com.briretix.student.lib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TeacherShareAdapter extends RecyclerView.Adapter<TeacherShareAdapter.MyViewHolder> {
    /**
     * The backing list; getData hands out this list itself, not a copy.
     */
    private List<TeacherShareResp> mData = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;
    private OnClickListener mOnClickListener;

    public TeacherShareAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void setData(List<TeacherShareResp> data) {
        // Appends rather than replaces. For example, two calls with 3 items each give 6 rows.
        mData.addAll(data);
        notifyDataSetChanged();
    }
    public List<TeacherShareResp> getData(){
        return mData;
    }
    public void clearData() {
        // Clears the data without notifying, so rows already laid out can briefly refer to missing
        // positions until the next notify.
        mData.clear();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.item_teachershare, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Positions past the end are skipped, guarding against a bind that runs after the list
        // shrank.
        if (position >= mData.size()) {
            return;
        }
        TeacherShareResp resp = mData.get(position);
        // Incomplete entries are blanked and lose their click listener, so a recycled row cannot
        // keep an earlier item's text or click.
        if (resp == null || resp.fileCommon == null || resp.fileCommon.isEmpty()) {
            holder.tv_class_name.setText("");
            holder.tv_class_teacher.setText("");
            holder.tv_class_duration.setText("");
            holder.tv_class_label.setText("");
            holder.itemView.setOnClickListener(null);
            return;
        }
        // Only the first file decides the label, matching how the fragment picks the file to open.
        TeacherShareResp.FileCommon fileCommon = resp.fileCommon.get(0);
        //首先处理课程名称
        holder.tv_class_name.setText(resp.title);
        //教师
        holder.tv_class_teacher.setText(resp.teacherName);
        // shareTime is passed to Date as epoch milliseconds, and the pattern shows month-day and
        // 24-hour time without a year.
        holder.tv_class_duration.setText(TimeFormatUtil.INSTANCE.formatTime(new Date(resp.shareTime),
                "MM-dd HH:mm"));
        //处理item的点击事件
        holder.itemView.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onMenuClick(position);
            }
        });
        //根据具体类型来设置标签
        switch (fileCommon.type) {
            // Types 20 and 2 share the video label. Any type not listed falls to the default
            // branch, where isMiniBook chooses between two labels.
            case 1:
                showTypeLabel(holder, mContext.getResources().getString(R.string.class_file), getColor(R.color.classFile_tvColor), getColor(R.color.classFile_bg));
                break;
            case 8:
                showTypeLabel(holder, mContext.getResources().getString(R.string.audio), getColor(R.color.audio_tvColor), getColor(R.color.audio_bg));
                break;
            case 5:
                showTypeLabel(holder, mContext.getResources().getString(R.string.nb_zy_teacher), getColor(R.color.gonggu_tvColor), getColor(R.color.gonggu_bg));
                break;
            case 20:
                showTypeLabel(holder, mContext.getResources().getString(R.string.video), getColor(R.color.video_tvColor), getColor(R.color.video_bg));
                break;
            case 2:
                showTypeLabel(holder, mContext.getResources().getString(R.string.video), getColor(R.color.video_tvColor), getColor(R.color.video_bg));
                break;
            case 30:
                showTypeLabel(holder, mContext.getResources().getString(R.string.prepare_lesson), getColor(R.color.color_3693ff), getColor(R.color.color_d2e9ff));
                break;
            default:
                if (fileCommon.isMiniBook()) {
                    showTypeLabel(holder, mContext.getResources().getString(R.string.file_wk_minibook), getColor(R.color.minClass_tvColor), getColor(R.color.minClass_bg));
                } else {
                    showTypeLabel(holder, mContext.getResources().getString(R.string.less_title), getColor(R.color.minClass_tvColor), getColor(R.color.minClass_bg));
                }
                break;
        }
        // These later calls overwrite the label chosen above. A type 1 file marked as history and
        // with aiStatus 2 ends up showing only the ai_wk label.
        if (fileCommon.isHistory()) {
            showTypeLabel(holder, mContext.getResources().getString(R.string.history_module_name), getColor(R.color.history_tvColor), getColor(R.color.history_bg));
        }
        if (fileCommon.aiStatus == 2) {
            showTypeLabel(holder, mContext.getResources().getString(R.string.ai_wk), getColor(R.color.color_7262FD), getColor(R.color.color_107262FD));
        }
    }

    private int getColor(int colorId) {
        return mContext.getResources().getColor(colorId);
    }

    private void showTypeLabel(MyViewHolder viewHolder, String label, int tvColor, int bgColor) {
        // mutate gives this row its own drawable state, so recolouring one label does not change
        // other rows that share the same background resource.
        GradientDrawable bgDrawable = (GradientDrawable) viewHolder.tv_class_label.getBackground();
        if (bgDrawable != null) {
            bgDrawable.mutate();
            bgDrawable.setColor(bgColor);
        }
        viewHolder.tv_class_label.setText(label);
        viewHolder.tv_class_label.setTextColor(tvColor);
        // The name colour is reset on every labelled bind, so recycled rows always show the same
        // name colour.
        viewHolder.tv_class_name.setTextColor(getColor(R.color.className_valid));
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_class_name;
        TextView tv_class_label;
        TextView tv_class_teacher;
        TextView tv_class_duration;

        MyViewHolder(View itemView) {
            super(itemView);
            //定位控件;
            tv_class_name = itemView.findViewById(R.id.tv_class_name);
            tv_class_label = itemView.findViewById(R.id.tv_class_label);
            tv_class_teacher = itemView.findViewById(R.id.tv_class_teacher);
            tv_class_duration = itemView.findViewById(R.id.tv_class_duration);
        }
    }

    /**
     * Reports only the adapter position; the listener reads the item through getData.
     */
    public interface OnClickListener {

        void onMenuClick(int position);

    }
}
