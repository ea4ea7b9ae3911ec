/*
 * Binds teacher records to list or grid rows, choosing the phone or pad item layout by
 * DeviceUtil.isPad. setData replaces the whole backing list and redraws. onCreateViewHolder
 * inflates the layout and MyViewHolder looks up its views; onBindViewHolder fills avatar, name,
 * course count and, on pads, the description. Row taps are forwarded through the TeacherDetail
 * callback set by setClickInterface. isPad must return the same value at creation and binding,
 * because the pad-only views are looked up only when it is true.
 */
package com.briretix.student.lib.mine.focus;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.briretix.yxt.commonui.theme.ThemeManager;
import cn.briretix.yxt.commonui.util.BitmapUtil;
import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.commonui.view.CircleImage;
import cn.briretix.yxt.http.api.response.TeacherInfo;
import cn.briretix.yxt.util.string.StringUtil;
import cn.briretix.yxt.util.system.DeviceUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.briretix.student.lib.R;
import com.briretix.util.BriretixProp;

import java.util.ArrayList;
import java.util.List;

public class TeacherInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    /**
     * The adapter's own list: setData copies callers' elements into it and never keeps their list.
     */
    List<TeacherInfo> dataList = new ArrayList<>();

    public TeacherInfoAdapter(Context context) {
        mContext = context;
    }

    /**
     * Clears before copying, so repeated calls replace rather than append; the full
     * notifyDataSetChanged then rebinds every row.
     */
    public void setData(List<TeacherInfo> list) {
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        int res = R.layout.item_focus;
        if (DeviceUtil.isPad()){
            res = R.layout.item_focus_pad;
        }
        return new MyViewHolder(inflater.inflate(res, parent, false));
    }
    /**
     * Read at click time, so it may be set or replaced after rows are bound; while it is null,
     * taps do nothing.
     */
    public TeacherDetail clickInterface;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder holder1 = (MyViewHolder) holder;
        TeacherInfo bean = dataList.get(position);
        // Text avatar built from the name is shown until the real image loads
        Bitmap bitmap = BitmapUtil.INSTANCE.createTextImage(bean.name, ThemeManager.ct.circleAvatarBg);
        Resources res = mContext.getResources();
        BitmapDrawable bd = new BitmapDrawable(res, bitmap);
        RequestOptions options = new RequestOptions();
        options.placeholder(bd);
        // The avatar URL is resolved against the OEM server before loading; the text bitmap
        // becomes the placeholder through the request manager's default options.
        Glide.with(mContext).setDefaultRequestOptions(options).load(StringUtil.getRealImgUrl(bean.avatarUrl, BriretixProp.getOem_server())).into(holder1.imageHead);
        holder1.tvTeacherName.setText(bean.name);
        // course_count is a format resource filled with productNum, e.g. 3 products fill it with
        // 3.
        holder1.tvCourseCount.setText(String.format(mContext.getString(R.string.course_count),bean.productNum));
        // bean is captured on each bind, so a recycled row always reports the id of the teacher it
        // currently shows.
        holder1.rlParent.setOnClickListener(v -> {
            TeacherDetail clickInterface = this.clickInterface;
            if (clickInterface!=null){
                clickInterface.goToTeacherDetail(bean.id);
            }
        });
        // Pad rows only: a non-empty description is shown and ll is placed below the name;
        // otherwise the description is hidden and ll is pinned to the row bottom.
        if (DeviceUtil.isPad()){
            String desc = StringUtil.getContent(bean.desc);
            if (!TextUtils.isEmpty(desc)){
                holder1.tvDesc.setText(desc);
                holder1.tvDesc.setVisibility(View.VISIBLE);
                setLocation(holder1.ll,holder1.tvTeacherName,true);
            }else {
                holder1.tvDesc.setVisibility(View.GONE);
                setLocation(holder1.ll,holder1.tvTeacherName,false);
            }
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Holds the row views; tvDesc and ll stay null on phone layouts, so only code guarded by isPad
     * may touch them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        CircleImage imageHead;
        TextView tvTeacherName;
        TextView tvDesc;
        TextView tvCourseCount;
        RelativeLayout rlParent;
        LinearLayout ll;
        public MyViewHolder(View itemView) {
            super(itemView);
            imageHead = itemView.findViewById(R.id.imageHead);
            tvTeacherName = itemView.findViewById(R.id.tvTeacherName);
            tvCourseCount = itemView.findViewById(R.id.tvCourseCount);
            rlParent = itemView.findViewById(R.id.rlParent);
            // Description and its container exist only in the pad layout
            if (DeviceUtil.isPad()){
                tvDesc = itemView.findViewById(R.id.tvDesc);
                ll = itemView.findViewById(R.id.ll);
            }

        }
    }

    public void setClickInterface(TeacherDetail clickInterface) {
        this.clickInterface = clickInterface;
    }

    /**
     * Callback that receives the int id of the tapped teacher.
     */
    public interface TeacherDetail {
        public void goToTeacherDetail(int teacherId);
    }

    /**
     * Changes ll's RelativeLayout rules in place: true puts it below center with an 8dp top
     * margin, false aligns it to the parent's bottom. The cast requires ll's parent to be a
     * RelativeLayout.
     */
    private void setLocation(LinearLayout linearLayout, TextView center, boolean bottom){

        if (bottom) {
            RelativeLayout.LayoutParams params =     (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.BELOW, center.getId());
            // 8dp converted to pixels for the current screen density.
            params.topMargin = ViewUtil.dp2px(mContext, 8);
            linearLayout.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params =     (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, 0);
            params.topMargin = 0;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            linearLayout.setLayoutParams(params);
        }

    }

}
