/*
 * Shows a grid cell for each teacher, with the name, an optional mobile number and an avatar.
 * updateData replaces the whole list and redraws every cell, and onBindViewHolder reads the entry
 * at the bound position. Positions therefore stay valid only while the list changes through
 * updateData. Avatars load through Glide, with a placeholder drawn from the teacher's name that
 * stays in place until the remote image arrives.
 */
package com.briretix.student.lib.mine.jiaoyan;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.briretix.yxt.commonui.theme.ThemeManager;
import cn.briretix.yxt.commonui.util.BitmapUtil;
import cn.briretix.yxt.commonui.view.CircleImage;
import cn.briretix.yxt.http.api.response.TeacherInfo;
import cn.briretix.yxt.util.string.StringUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.briretix.student.lib.R;
import com.briretix.util.BriretixProp;

import java.util.ArrayList;
import java.util.List;

public class TeacherGroupDetailAdapter extends RecyclerView.Adapter {

    Context mContext;
    /**
     * The adapter owns this list: updateData copies the entries in rather than keeping the
     * caller's list, so later edits to that list do not reach the grid.
     */
    private List<TeacherInfo> listData = new ArrayList<>();

    public TeacherGroupDetailAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Clearing first makes each call replace the contents instead of appending to them, and
     * notifyDataSetChanged then rebinds every visible cell.
     */
    public void updateData(List<TeacherInfo> data) {
        listData.clear();
        listData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_group_teacher_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        TeacherInfo teacherInfo = listData.get(position);

        // Without a mobile number the phone line is hidden and the name may wrap to two lines.
        // Both branches set both properties because a recycled holder keeps the settings from the
        // item it showed before.
        if (TextUtils.isEmpty(teacherInfo.mobile)) {
            vh.tvName.setMaxLines(2);
            vh.tvPhoneNumber.setVisibility(View.GONE);
        } else {
            vh.tvName.setMaxLines(1);
            vh.tvPhoneNumber.setVisibility(View.VISIBLE);
        }

        vh.tvName.setText(teacherInfo.name);
        vh.tvPhoneNumber.setText(teacherInfo.mobile);

        // The placeholder is built on every bind from the name text and the theme's circle avatar
        // background.
        BitmapDrawable defaultDrawable = new BitmapDrawable(mContext.getResources(), BitmapUtil.INSTANCE.createTextImage(teacherInfo.name, ThemeManager.ct.circleAvatarBg));
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(defaultDrawable);

        // The stored avatar path is resolved against the OEM server address before Glide loads it
        // into the circular image view.
        Glide.with(mContext)
                .setDefaultRequestOptions(requestOptions)
                .load(StringUtil.getRealImgUrl(teacherInfo.avatarUrl, BriretixProp.getOem_server()))
                .into(vh.imageHead);
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvPhoneNumber;
        CircleImage imageHead;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvPhoneNumber = view.findViewById(R.id.tvPhoneNumber);
            imageHead = view.findViewById(R.id.imageHead);
        }
    }
}
