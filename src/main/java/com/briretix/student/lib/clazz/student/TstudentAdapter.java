/*
 * Feeds a list of a class's students; each row shows an avatar, name, login name, join time and a
 * service marker. Pad and phone use different row layouts: pad rows offer a single more button,
 * while phone rows show inline delete and reset buttons. All of these report through
 * OnMoreClickListener with the tapped view and the row position. Callers set the listener, expired
 * flag and creator id before rows are bound, since getView reads them at bind time; setData then
 * replaces or appends students and triggers a rebind.
 */
package com.briretix.student.lib.clazz.student;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briretix.yxt.commonui.theme.ThemeManager;
import cn.briretix.yxt.commonui.util.BitmapUtil;
import cn.briretix.yxt.http.model.Student;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;
import cn.briretix.yxt.util.string.StringUtil;
import cn.briretix.yxt.util.system.DeviceUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.briretix.student.lib.R;
import com.briretix.util.BriretixProp;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class TstudentAdapter extends BaseAdapter {
    Context context;
    List<Student> data;
    OnMoreClickListener mListener;
    /**
     * When true, rows hide their edit controls: the more button on pad, the edit strip and line on
     * phone.
     */
    private boolean expired = false;
    /**
     * Compared with the current user id in getView to decide whether this user created the class.
     */
    private int createrId;
    private boolean mEnableRemoveStudent;

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public interface OnMoreClickListener {
        void onMoreClick(View view, int pos);
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        mListener = listener;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public TstudentAdapter(Context context,boolean enableRemoveStudent) {
        this.context = context;
        mEnableRemoveStudent=enableRemoveStudent;
    }

    /**
     * A null list is ignored and the current rows stay. With isLoadMore the new page is appended
     * without removing duplicates. Otherwise the rows are replaced, so 20 loaded rows followed by
     * a refresh of 5 leaves 5.
     */
    public void setData(List<Student> data, boolean isLoadMore) {
        if (data == null) {
            return;
        }
        if (this.data == null) {
            this.data = new ArrayList<>();
        }
        if (isLoadMore) {
            this.data.addAll(data);
        } else {
            this.data.clear();
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Ids in row order; empty when nothing has been loaded.
     */
    public List<Integer> loadedStudentIds() {
        List<Integer> ids = new ArrayList<>();
        if (data == null) {
            return ids;
        }
        for (Student student : data) {
            ids.add(student.getId());
        }
        return ids;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Student getItem(int position) {
        // Out-of-range or unloaded positions return null here, unlike getId and getType, which
        // index data directly.
        if (data == null || position >= data.size() || position < 0) {
            return null;
        }
        return data.get(position);
    }

    public int getId(int position) {
        return data.get(position).getId();
    }

    public int getType(int position){
        return data.get(position).getGroupType();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Student student = data.get(position);
        ViewHolder holder;
        // A recycled row reuses the holder stored by the ViewHolder constructor. Every property
        // below is set on each bind so nothing left by the previous student carries over.
        if (convertView == null) {
            convertView = View.inflate(context, DeviceUtil.isPad() ? R.layout.item_student : R.layout.item_student_phone, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.loginName.setVisibility(LoginRespUtil.enableHideStudentLoginName() ? View.INVISIBLE : View.VISIBLE);
        // Resets the icon, which a tap on the more button switches to the primary version.
        holder.iv_more.setImageResource(R.drawable.more);
        holder.name.setText(student.getName());
        holder.loginName.setText(student.getLoginName());
        setAddClassTime(student.getJoinTime(), holder.addClass);
        // 获取默认背景图片
        Drawable defaultDraw = new BitmapDrawable(context.getResources(), BitmapUtil.INSTANCE.createTextImage(student.getName(), ThemeManager.ct.circleAvatarBg));

        // The placeholder is a text image built from the student's name and shows until the avatar
        // URL loads.
        RequestOptions options = new RequestOptions();
        options.placeholder(defaultDraw);

        Glide.with(context)
                .setDefaultRequestOptions(options)
                .load(StringUtil.getRealImgUrl(student.getAvatarUrl(), BriretixProp.getOem_server()))
                .into(holder.head);

        holder.market.setVisibility(student.isServiceStudent() ? View.VISIBLE : View.GONE);

        if (DeviceUtil.isPad()) {
            holder.rlMore.setVisibility(expired ? View.GONE : View.VISIBLE);
        } else {
            holder.horizontalLine.setVisibility(expired ? View.GONE : View.VISIBLE);
            holder.studentEdit.setVisibility(expired ? View.GONE : View.VISIBLE);
        }

        // All three buttons send the same callback, so the receiver tells delete, reset and more
        // apart by the view it gets. Listeners are attached only if one was set before this bind.
        if (mListener != null) {
            holder.rlMore.setOnClickListener(v -> {
                holder.iv_more.setImageResource(R.drawable.ic_more_primary);
                mListener.onMoreClick(v, position);
            });
            // The delete and reset buttons exist only in the phone layout, hence the null checks.
            if(null!=holder.tvDelete) {
            holder.tvDelete.setOnClickListener(v -> mListener.onMoreClick(v, position));
            }
            if(null!=holder.tvReset) {
                holder.tvReset.setOnClickListener(v -> mListener.onMoreClick(v, position));
            }
        }

        //仅手机端显示移除：允许移除学员，或本人创建的班级、未限制老师创建班级且学员类型为2
        if (DeviceUtil.isPad() || !(mEnableRemoveStudent ||
                createrId==LoginRespUtil.getBriretixUserId()
                && !OrgSettingUtil.Companion.getInstance().isDisableTeacherCreateClass()
                && getType(position)==2)) {
            // Reached on pad, or on phone when removal is not allowed. Since && binds tighter than
            // ||, delete shows on phone when mEnableRemoveStudent is true, or when the current
            // user created the class, teachers may create classes and the student's group type is
            // 2. Example: with removal disabled, a matching creator, creation allowed and type 1,
            // the button is hidden.
            if(null!=holder.tvDelete){
            holder.tvDelete.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);}
        } else {
            if (null!=holder.tvDelete){
            holder.tvDelete.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);}
        }
        return convertView;
    }

    /**
     * Clears the text when time is 0; otherwise it writes the label, two spaces and the relative time
     * from TimeUtil.
     */
    public void setAddClassTime(long time, TextView timeView) {
        if (time != 0) {
            String changeTime = TimeUtil.getRelativeTime(context, time);
            timeView.setText(context.getString(R.string.add_class_date) + "  " + changeTime);
        } else {
            timeView.setText("");
        }
    }

    /**
     * The phone-only fields stay null on pad. On phone the more container is hidden once here,
     * since phone rows use the inline buttons instead. setTag lets getView find this holder when
     * the row is reused.
     */
    public static class ViewHolder {
        TextView name;
        TextView addClass;
        RelativeLayout rlMore;
        ImageView iv_more;
        ImageView head;
        TextView loginName;
        View market;

        //phone布局独有
        View horizontalLine;
        LinearLayout studentEdit;
        TextView tvDelete;
        TextView tvReset;
        View divider;
        ViewHolder(View view) {
            name = view.findViewById(R.id.tv_name);
            loginName = view.findViewById(R.id.tv_login_name);
            head = view.findViewById(R.id.iv_head);
            market = view.findViewById(R.id.market);

            addClass = view.findViewById(R.id.tv_add_class);
            rlMore = view.findViewById(R.id.rlMore);
            iv_more = view.findViewById(R.id.iv_more);
            // Looked up in both layouts but toggled only on phone.
            horizontalLine = view.findViewById(R.id.view);

            if (!DeviceUtil.isPad()) {
                rlMore.setVisibility(View.GONE);
                studentEdit = view.findViewById(R.id.student_edit);
                tvDelete = view.findViewById(R.id.tvDelete);
                tvReset = view.findViewById(R.id.tvReset);
                divider = view.findViewById(R.id.divider);
            }
            view.setTag(this);
        }
    }
}
