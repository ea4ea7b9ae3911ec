/*
 * Binds a list of TestDetail records to rows built from item_test_detail, one row per record,
 * showing an avatar, a name, a submit or correction time and a status label whose look depends on
 * the record's status code and on whether DeviceUtil reports a pad. The host fills the list
 * through setData and sets the two flags and the ClickListener. getView then fills each row and
 * calls setStatus, placePadStatus and bindSwitchCount in that order, because the later steps read
 * visibility and flags that the earlier ones settle. Rows are recycled, so each bind sets every
 * visibility and text again rather than trusting the view's previous state.
 */
package com.briretix.student.lib.clazz.exam;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briretix.yxt.commonui.theme.ThemeManager;
import cn.briretix.yxt.commonui.util.BitmapUtil;
import cn.briretix.yxt.commonui.view.CircleImage;
import cn.briretix.yxt.http.api.response.TestDetail;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.string.StringUtil;
import cn.briretix.yxt.util.system.DeviceUtil;
import cn.briretix.yxt.util.time.TimeFormatUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.briretix.student.lib.R;
import com.briretix.util.BriretixProp;

import java.util.ArrayList;
import java.util.List;

public class TestDetailAdapter extends BaseAdapter {

    private static final String TAG = "TestDetailAdapter";
    /**
     * Used to inflate rows, resolve strings and resources, and scope Glide requests.
     */
    Context mContext;
    /**
     * getView's row click handler calls this on every tap, so it has to be set through setListener
     * before the user can tap a row.
     */
    ClickListener mListener;
    /**
     * When true, rows show the screen-switch count: status 40 rows append it to the submit time
     * text, and other statuses show it in tvSwitchCount. Rows read it only when they are bound, so
     * a change shows after notifyDataSetChanged.
     */
    private boolean antiCheatEnabled;
    /**
     * Read only for status 40 rows, where tvSwitchCount shows the assigned grader's name instead
     * of a switch count, provided the name is non-empty.
     */
    private boolean showAssignGrader;

    public TestDetailAdapter(Context context) {
        this.mContext = context;
    }

    public void setAntiCheatEnabled(boolean antiCheatEnabled) {
        this.antiCheatEnabled = antiCheatEnabled;
    }

    public void setShowAssignGrader(boolean showAssignGrader) {
        this.showAssignGrader = showAssignGrader;
    }

    /**
     * Copies the elements into the adapter's own list instead of keeping the caller's list, so
     * later edits to the argument do not reach the rows; data must not be null because addAll
     * would fail.
     */
    public void setData(List<TestDetail> data) {
        dataList.clear();
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy, so edits made through it change what the next
     * redraw shows.
     */
    public List<TestDetail> getData() {
        return dataList;
    }

    /**
     * Created here and never reassigned in this class, so the null checks in getCount and getItem
     * do not trigger.
     */
    List<TestDetail> dataList = new ArrayList<>();

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList == null ? i : dataList.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A new row builds a MyViewHolder, which stores itself as the view's tag; a recycled row
        // gets the same holder back from that tag.
        MyViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_test_detail, null);
            holder = new MyViewHolder(convertView);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        TestDetail temp = dataList.get(position);
        // The placeholder is a text image built from userName with the theme's avatar background,
        // and it is shown while the avatar URL loads.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), BitmapUtil.INSTANCE.createTextImage(temp.userName, ThemeManager.ct.circleAvatarBg));
        RequestOptions options = new RequestOptions();
        options.placeholder(bitmapDrawable);
        // avatarUrl is first resolved against the OEM server by StringUtil.getRealImgUrl, and only
        // then loaded into the circle image.
        Glide.with(mContext).setDefaultRequestOptions(options).load(StringUtil.getRealImgUrl(temp.avatarUrl, BriretixProp.getOem_server())).into(holder.imageHead);
        holder.tvName.setText(temp.userName);
        // The time falls back to beginTime whenever endTime is not positive; for example, endTime
        // 0 shows beginTime, and a positive endTime always wins.
        long submitTimeMillis = temp.endTime > 0 ? temp.endTime : temp.beginTime;
        String submitTimeSource = temp.endTime > 0 ? "endTime" : "beginTime";
        String submitTimeText = TimeFormatUtil.INSTANCE.getYearFormatDate(submitTimeMillis);
        // Only status 40 rows wrap the date in exam_submit_time; other statuses show the bare
        // date, which setStatus may hide.
        if (temp.status == 40) {
            submitTimeText = mContext.getString(R.string.exam_submit_time, submitTimeText);
            if (antiCheatEnabled) {
                // Negative counts are clamped, so -1 is shown as 0.
                int count = Math.max(temp.switchScreenCount, 0);
                submitTimeText += mContext.getString(R.string.exam_time_switch, mContext.getString(R.string.exam_switch_count, count));
            }
            // The grader name and the time source feed only this log line; the visible grader
            // label is set by bindSwitchCount.
            String assignedGraderName = temp.assignedInfo != null ? temp.assignedInfo.name : null;
            boolean shouldShowAssignedGrader = showAssignGrader && !TextUtils.isEmpty(assignedGraderName);
            YXTLog.i(TAG, "submitTime userId=" + temp.userId + " source=" + submitTimeSource + " showGrader=" + shouldShowAssignedGrader);
        }
        holder.tvTime.setText(submitTimeText);
        //设置教师名称
        if (TextUtils.isEmpty(temp.correctUserName) && temp.correctTime > 0) {
            holder.tvTeacherName.setText(mContext.getString(R.string.auto_correct));
        } else {
            holder.tvTeacherName.setText(temp.correctUserName);
        }
        // The correction date is formatted even when correctTime is 0; setStatus decides whether
        // correctLayout is visible at all.
        holder.tvCorrectTime.setText(mContext.getString(R.string.corrected_on) + " " + TimeFormatUtil.INSTANCE.getYearFormatDate(temp.correctTime));

        // These run after the texts are set; placePadStatus needs the tvStatus visibility that
        // setStatus has just decided.
        setStatus(holder.tvStatus, temp, holder.rlGo, holder.timeAndCorrectLinearLayout, holder.tvTime, holder.correctLayout);
        placePadStatus(holder);
        bindSwitchCount(holder, temp);
        // The listener receives the row position and rlParent's own view id as the click type.
        holder.rlParent.setOnClickListener(v -> mListener.click(position, v.getId(), v));
        return convertView;
    }

    public void setListener(ClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Caches the row's view lookups; rlGo is looked up only off pad, so on a pad it stays null and
     * setStatus checks for that.
     */
    public class MyViewHolder {
        CircleImage imageHead;
        TextView tvName;
        TextView tvStatus;
        TextView tvTeacherName;
        TextView tvCorrectTime;
        TextView tvSwitchCount;
        RelativeLayout rlGo;
        RelativeLayout rlParent;
        TextView tvTime;
        public LinearLayout contentLayout;
        public LinearLayout timeAndCorrectLinearLayout;
        public View correctLayout;

        public MyViewHolder(View mRoot) {
            imageHead = (CircleImage) mRoot.findViewById(R.id.imageHead);
            tvName = (TextView) mRoot.findViewById(R.id.tvName);
            tvStatus = (TextView) mRoot.findViewById(R.id.tvStatus);
            tvTeacherName = (TextView) mRoot.findViewById(R.id.tvTeacherName);
            tvCorrectTime = (TextView) mRoot.findViewById(R.id.tvCorrectTime);
            tvSwitchCount = (TextView) mRoot.findViewById(R.id.tvSwitchCount);
            timeAndCorrectLinearLayout = (LinearLayout) mRoot.findViewById(R.id.timeAndCorrectLinearLayout);
            correctLayout = mRoot.findViewById(R.id.correctLayout);
            contentLayout = (LinearLayout) mRoot.findViewById(R.id.contentLayout);
            if (!DeviceUtil.isPad()) {
                rlGo = (RelativeLayout) mRoot.findViewById(R.id.rlGo);
            }
            rlParent = (RelativeLayout) mRoot.findViewById(R.id.rlParent);
            tvTime = (TextView) mRoot.findViewById(R.id.tvTime);
            mRoot.setTag(this);
        }
    }

    public interface ClickListener {
        /**
         * item点击事件监听
         *
         * @param position 数据索引
         * @param type     点击类型
         * @param ref      当前View
         */
        void click(int position, int type, View ref);
    }

    /**
     * Starts by resetting the label to visible and the time and correction rows to gone, so a
     * recycled row keeps no state from its last record, then adjusts per status. On a pad the
     * label is plain text and rlGo is always hidden; on a phone the label also gets a colour and
     * background, and rlGo is shown only for statuses 40, 50 and 60. A status outside the listed
     * cases keeps the reset defaults.
     */
    public void setStatus(TextView tvStatus, TestDetail info, RelativeLayout rlGo, LinearLayout timeAndCorrectLinearLayout, TextView tvTime, View correctLayout) {
        if (DeviceUtil.isPad()) {
            tvStatus.setVisibility(View.VISIBLE);
            timeAndCorrectLinearLayout.setVisibility(View.GONE);
            correctLayout.setVisibility(View.GONE);
            String statusText = "";
            // Statuses 20 and 30, and also 70, share the test_hasread text on a pad.
            switch (info.status) {
                case 10:
                    statusText = mContext.getString(R.string.test_unread);
                    break;
                case 20:
                case 30:
                    statusText = mContext.getString(R.string.test_hasread);
                    break;
                case 40:
                    statusText = mContext.getString(R.string.waiting_check_type);
                    // Status 40 replaces the label with the submit time row.
                    tvStatus.setVisibility(View.GONE);
                    timeAndCorrectLinearLayout.setVisibility(View.VISIBLE);
                    tvTime.setVisibility(View.VISIBLE);
                    break;
                case 60:
                case 50:
                    statusText = mContext.getString(R.string.test_checked);
                    tvStatus.setVisibility(View.GONE);
                    // The correction row appears only when correctTime is positive; otherwise the
                    // whole time and correction area stays hidden.
                    if (info.correctTime > 0) {
                        timeAndCorrectLinearLayout.setVisibility(View.VISIBLE);
                        tvTime.setVisibility(View.GONE);
                        correctLayout.setVisibility(View.VISIBLE);
                    } else {
                        tvTime.setVisibility(View.GONE);
                        timeAndCorrectLinearLayout.setVisibility(View.GONE);
                        correctLayout.setVisibility(View.GONE);
                    }
                    break;
                case 70:
                    statusText = mContext.getString(R.string.test_hasread);
            }
            tvStatus.setText(statusText);
            if (rlGo != null) {
                rlGo.setVisibility(View.GONE);
            }
        } else {
            tvStatus.setVisibility(View.VISIBLE);
            timeAndCorrectLinearLayout.setVisibility(View.GONE);
            correctLayout.setVisibility(View.GONE);
            // On a phone, statuses 10, 20, 30 and 70 all share the test_unsubmited style.
            switch (info.status) {
                case 10:
                case 20:
                case 30:
                    tvStatus.setText(mContext.getString(R.string.test_unsubmited));
                    tvStatus.setTextColor(Color.parseColor("#666666"));
                    tvStatus.setBackgroundResource(R.drawable.bg_radius_4dp_fafafa);
                    if (rlGo != null) {
                        rlGo.setVisibility(View.GONE);
                    }
                    break;
                case 40:
                    tvStatus.setText(mContext.getString(R.string.waiting_check_type));
                    tvStatus.setTextColor(Color.parseColor("#1890ff"));
                    tvStatus.setBackgroundResource(R.drawable.bg_test_waiting_check);
                    if (rlGo != null) {
                        rlGo.setVisibility(View.VISIBLE);
                    }
                    timeAndCorrectLinearLayout.setVisibility(View.VISIBLE);
                    tvTime.setVisibility(View.VISIBLE);
                    break;
                case 50:
                case 60:
                    tvStatus.setText(mContext.getString(R.string.test_checked));
                    tvStatus.setTextColor(Color.parseColor("#67C23A"));
                    tvStatus.setBackgroundResource(R.drawable.bg_test_finished);
                    if (rlGo != null) {
                        rlGo.setVisibility(View.VISIBLE);
                    }
                    // With correctTime positive, the correction row replaces the submit time.
                    // Otherwise the parent container is hidden, so whatever visibility tvTime had
                    // does not show.
                    if (info.correctTime > 0) {
                        timeAndCorrectLinearLayout.setVisibility(View.VISIBLE);
                        tvTime.setVisibility(View.GONE);
                        correctLayout.setVisibility(View.VISIBLE);
                    } else {
                        timeAndCorrectLinearLayout.setVisibility(View.GONE);
                        correctLayout.setVisibility(View.GONE);
                    }
                    break;
                case 70:
                    tvStatus.setText(mContext.getString(R.string.test_unsubmited));
                    tvStatus.setTextColor(Color.parseColor("#666666"));
                    tvStatus.setBackgroundResource(R.drawable.bg_radius_4dp_fafafa);
                    if (rlGo != null) {
                        rlGo.setVisibility(View.GONE);
                    }
            }
        }
    }

    /**
     * tvSwitchCount carries one of two things: the assigned grader for status 40, or the clamped
     * switch count for other statuses when anti-cheat is on. In every other case it is hidden.
     */
    private void bindSwitchCount(MyViewHolder holder, TestDetail info) {
        // Layouts without this view skip the whole step.
        if (holder.tvSwitchCount == null) {
            return;
        }
        // For status 40 the grader label decides the visibility regardless of antiCheatEnabled;
        // the switch count for those rows is already appended to the time text in getView.
        if (info.status == 40) {
            String assignedGraderName = info.assignedInfo == null ? null : info.assignedInfo.name;
            if (showAssignGrader && !TextUtils.isEmpty(assignedGraderName)) {
                holder.tvSwitchCount.setVisibility(View.VISIBLE);
                holder.tvSwitchCount.setText(mContext.getString(R.string.exam_assign_grader, assignedGraderName));
            } else {
                holder.tvSwitchCount.setVisibility(View.GONE);
            }
            return;
        }
        if (!antiCheatEnabled) {
            holder.tvSwitchCount.setVisibility(View.GONE);
            return;
        }
        int count = Math.max(info.switchScreenCount, 0);
        holder.tvSwitchCount.setVisibility(View.VISIBLE);
        holder.tvSwitchCount.setText(mContext.getString(R.string.exam_switch_count, count));
    }

    /**
     * On a pad, sets contentLayout's end margin so its text stops short of the status label when
     * that label is visible, and lets it extend to the label's own end margin when the label is
     * gone. Off a pad it does nothing.
     */
    private void placePadStatus(MyViewHolder holder) {
        if (!DeviceUtil.isPad() || holder.contentLayout == null || holder.tvStatus == null) {
            return;
        }
        ViewGroup.MarginLayoutParams contentParams = (ViewGroup.MarginLayoutParams) holder.contentLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams statusParams = (ViewGroup.MarginLayoutParams) holder.tvStatus.getLayoutParams();
        // Converts 8dp to pixels; at density 2.0 this gives 16.
        int gap = Math.round(8f * mContext.getResources().getDisplayMetrics().density);
        // Example: a visible label with width 120 and end margin 24 at density 2.0 gives 120 + 24
        // + 16 = 160.
        int targetEnd = holder.tvStatus.getVisibility() == View.VISIBLE
                ? statusParams.width + statusParams.getMarginEnd() + gap
                : statusParams.getMarginEnd();
        // The layout params are written back only when the value changes, which avoids a needless
        // layout request on every bind.
        if (contentParams.getMarginEnd() != targetEnd) {
            contentParams.setMarginEnd(targetEnd);
            holder.contentLayout.setLayoutParams(contentParams);
        }
    }
}
