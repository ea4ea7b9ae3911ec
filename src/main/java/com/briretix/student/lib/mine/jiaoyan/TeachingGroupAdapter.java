/*
 * Lists teaching groups as cards showing each group's name, remarks and teacher count, and passes
 * a tapped group to a ShowGroupDetail callback. updateData replaces the whole list.
 * onBindViewHolder reads the entry at the bound position and attaches a fresh click listener that
 * captures that entry.
 */
package com.briretix.student.lib.mine.jiaoyan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.briretix.yxt.http.api.response.TeacherGroupResp;

import com.briretix.student.lib.R;

import java.util.ArrayList;
import java.util.List;

public class TeachingGroupAdapter extends RecyclerView.Adapter {

    Context mContext;
    private List<TeacherGroupResp> listData = new ArrayList<>();
    /**
     * May be null, in which case taps on a card are ignored.
     */
    private ShowGroupDetail detail;

    public TeachingGroupAdapter(Context context,ShowGroupDetail detail) {
        this.mContext = context;
        this.detail = detail;
    }

    /**
     * Clearing first makes each call replace the contents and redraw every card.
     */
    public void updateData(List<TeacherGroupResp> data) {
        listData.clear();
        listData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_teachinggroup, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        TeacherGroupResp item = listData.get(position);
        vh.tvName.setText(item.getGroupName());
        vh.tvDesc.setText(item.getRemarks());
        // The count text is the stu_num format string filled with getTeacherNum.
        vh.tvCount.setText(String.format(mContext.getString(R.string.stu_num), item.getTeacherNum()));

        // The listener is set on every bind, so a recycled card reports the group it shows now
        // rather than the one it showed before.
        vh.itemView.setOnClickListener((v) -> {
            if (detail != null){
                detail.showDetail(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvDesc, tvCount;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvDesc = view.findViewById(R.id.tvDesc);
            tvCount = view.findViewById(R.id.tvCount);
        }
    }

    /**
     * Receives the group object of the tapped card.
     */
    public interface ShowGroupDetail{
        void showDetail(TeacherGroupResp resp);
    }
}
