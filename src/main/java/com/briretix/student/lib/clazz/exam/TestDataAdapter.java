/*
 * Turns a list of exam records into list rows, using a teacher or a student row layout chosen once
 * when the adapter is built. setData replaces the backing list and records the current tab status,
 * then asks the list to redraw. getView inflates a row or reuses one, keeps its child views in a
 * MyViewHolder stored as the view tag, and fills in the date header, cover, name, anti-cheat icon,
 * score, question count, status badge and deadline. Many child views exist only for one role or
 * only on phones, so getView guards each of them with isTeacher or DeviceUtil.isPad(). Taps on the
 * row and on its more button go to the ClickListener set through setListener.
 */
package com.briretix.student.lib.clazz.exam;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briretix.yxt.commonui.theme.ThemeManager;
import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.http.api.response.ExamList;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.util.ObjectUtils;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.string.NumberUtil;
import cn.briretix.yxt.util.system.DeviceUtil;

import com.briretix.student.lib.R;
import com.briretix.student.lib.clazz.util.ExamListUtil;
import com.briretix.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TestDataAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read string resources and convert dp to pixels.
     */
    Context mContext;
    /**
     * setData refills this same instance instead of replacing it, so a list taken from getData
     * also shows later setData calls.
     */
    List<ExamList> dataList = new ArrayList<>();
    ClickListener mListener;
    /**
     * Tab status passed with setData and applied to every row. Teacher rows treat 2 and 1
     * specially in getView.
     */
    private int currentStatus;
    private static final String TAG = "TestDataAdapter";
    /**
     * Fixes both the inflated layout and which holder fields get bound. Recycled rows keep the
     * layout they were built with.
     */
    boolean isTeacher;

    public TestDataAdapter(Context mContext, boolean isTeacher) {
        this.mContext = mContext;
        this.isTeacher = isTeacher;
    }

    /**
     * addAll copies the element references, so later changes to the caller's list do not show here
     * until setData is called again. A null list makes addAll throw NullPointerException after the
     * old data has already been cleared.
     */
    public void setData(List<ExamList> dataList, int status) {
        currentStatus = status;
        if (!this.dataList.isEmpty()) {
            this.dataList.clear();
        }
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list. Edits made through it are not shown until
     * notifyDataSetChanged runs.
     */
    public List<ExamList> getData() {
        return dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList == null ? position : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Some fields stay null depending on role and device: tvStartTime is looked up only for
     * students; tvSendTime, tvTeacherEndTime and llContain only for teachers; viewDiv and
     * rlContent only on phones. Code that touches them must repeat the same guard.
     */
    public class MyViewHolder {
        ImageView imageCover;
        ImageView ivAntiCheat;
        View viewTip;
        RelativeLayout rl_more;
        TextView tv_test_date;
        TextView tvTestName;
        TextView tvStartTime;
        TextView tvSendTime;
        TextView tvTeacherEndTime;
        TextView tvStatus;
        TextView tvCount;
        TextView tvScore;
        RelativeLayout rlParent;
        View viewDiv;
        LinearLayout llContain;
        RelativeLayout rlContent;

        public MyViewHolder(View convertView) {
            imageCover = convertView.findViewById(R.id.image);
            ivAntiCheat = convertView.findViewById(R.id.iv_anti_cheat);
            viewTip = convertView.findViewById(R.id.viewTip);
            rl_more = convertView.findViewById(R.id.rl_more);
            tv_test_date = convertView.findViewById(R.id.tv_test_date);
            tvTestName = convertView.findViewById(R.id.tv_test_name);
            tvStatus = convertView.findViewById(R.id.tv_test_status);
            tvCount = convertView.findViewById(R.id.tv_total_count);
            tvScore = convertView.findViewById(R.id.tv_total_score);
            rlParent = convertView.findViewById(R.id.rlParent);
            if(!isTeacher){
                tvStartTime = convertView.findViewById(R.id.tv_start_time);
            }
            if (isTeacher) {
                tvSendTime = convertView.findViewById(R.id.tv_send_date);
                tvTeacherEndTime = convertView.findViewById(R.id.tv_teacher_end_time);
                llContain = convertView.findViewById(R.id.ll);
            }
            if(!DeviceUtil.isPad()){
                viewDiv = convertView.findViewById(R.id.viewDiv);
                rlContent = convertView.findViewById(R.id.rlContent);
            }
            // Storing the holder on the row lets getView get it back from a recycled convertView
            // without calling findViewById again.
            convertView.setTag(this);
        }
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        MyViewHolder myHolder;
        View returnView;
        // A null convertView means nothing can be reused, so a row is inflated from the role's
        // layout and a new holder is attached to it.
        if (convertView == null) {
            View itemView = View.inflate(mContext, isTeacher ? R.layout.item_test_list_teacher : R.layout.item_test_list_student, null);
            myHolder = new MyViewHolder(itemView);
            returnView = itemView;
        } else {
            returnView = convertView;
            myHolder = (MyViewHolder) convertView.getTag();
        }

        // A null entry returns the row without binding it, so a reused row still shows what it
        // last displayed.
        ExamList examList = dataList.get(position);
        if(examList == null) {
            return returnView;
        }
        // Listeners are set again on every bind because a recycled row now stands for a new
        // position, and the lambda captures that position.
        myHolder.rl_more.setOnClickListener(v -> {
            mListener.click(position, v.getId(), v);
        });

        myHolder.rlParent.setOnClickListener(v -> mListener.click(position, v.getId(), v));

       String date = TimeUtil.format(examList.createTime, TimeUtil.formatStringYMD);
       // Holds the day of the row above, not the next one. It is empty for the first row, which
       // always shows its header.
       String nextDate = position==0 || dataList.get(position - 1) == null ? "" : TimeUtil.format(dataList.get(position - 1).createTime, TimeUtil.formatStringYMD);
        //数据日期
        if (position == 0) {
            myHolder.tv_test_date.setVisibility(View.VISIBLE);
            myHolder.tv_test_date.setText(formatDayWithWeek(examList.createTime));
            if(!DeviceUtil.isPad() && myHolder.viewDiv!=null){
                myHolder.viewDiv.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams viewDivParams = (RelativeLayout.LayoutParams) myHolder.viewDiv.getLayoutParams();
                viewDivParams.topMargin=ViewUtil.dp2px(mContext,4);
                myHolder.viewDiv.setLayoutParams(viewDivParams);
            }
        } else {
            if (date.equals(nextDate)) {
                myHolder.tv_test_date.setVisibility(View.GONE);
                if(!DeviceUtil.isPad() && myHolder.viewDiv!=null) {
                    myHolder.viewDiv.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams viewDivParams = (RelativeLayout.LayoutParams) myHolder.viewDiv.getLayoutParams();
                    viewDivParams.topMargin=ViewUtil.dp2px(mContext,0);
                    myHolder.viewDiv.setLayoutParams(viewDivParams);
                }
            } else {
                myHolder.tv_test_date.setVisibility(View.VISIBLE);
                myHolder.tv_test_date.setText(formatDayWithWeek(examList.createTime));
                if(!DeviceUtil.isPad() && myHolder.viewDiv!=null) {
                    myHolder.viewDiv.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams viewDivParams = (RelativeLayout.LayoutParams) myHolder.viewDiv.getLayoutParams();
                    viewDivParams.topMargin=ViewUtil.dp2px(mContext,4);
                    myHolder.viewDiv.setLayoutParams(viewDivParams);
                }
            }
        }
        // Only the first exam info entry is used, and the isOutOfBounds check runs before index 0
        // is read.
        ExamList.ExamInfo examInfo = null;
        if (!ObjectUtils.isOutOfBounds(examList.examInfo, 0)) {
            examInfo = examList.examInfo.get(0);
        }
        // With no exam info, the cover and name are left as they were, so a recycled row keeps its
        // previous values.
        if(examInfo != null){
            myHolder.imageCover.setImageResource(ExamListUtil.INSTANCE.getCoverId(examInfo));
            myHolder.tvTestName.setText(examInfo.name);
        }
        bindAntiCheatIcon(myHolder.ivAntiCheat, examList);
        //发送日期
        if (isTeacher) {
            // In tab status 2 the send time is shown instead of the status badge. On phones the
            // end time is hidden and llContain gets a 14dp bottom margin.
            if(currentStatus==2){
                if (!DeviceUtil.isPad()) {
                    myHolder.tvTeacherEndTime.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams viewDivParams = (RelativeLayout.LayoutParams) myHolder.llContain.getLayoutParams();
                    viewDivParams.bottomMargin = ViewUtil.dp2px(mContext, 14);
                    myHolder.llContain.setLayoutParams(viewDivParams);
                }
                myHolder.tvSendTime.setVisibility(View.VISIBLE);
                myHolder.tvSendTime.setText(sendTime(examList.timing));
                // The left gap before the question count is 16dp on tablets and 8dp on phones.
                setMargin(myHolder.tvCount, DeviceUtil.isPad()?ViewUtil.dp2px(mContext,16):ViewUtil.dp2px(mContext,8));
                myHolder.tvStatus.setVisibility(View.GONE);
            }else {
                myHolder.tvSendTime.setVisibility(View.GONE);
                setMargin(myHolder.tvCount, 0);
            }
        }
        //设置状态
        setStatus(myHolder.tvStatus, myHolder.rl_more, examList);
        // On teacher phones this overrides the earlier count margin based only on whether the send
        // time ended up visible.
        if(isTeacher && !DeviceUtil.isPad()){
            if(myHolder.tvSendTime.getVisibility()!=View.VISIBLE){
                setMargin(myHolder.tvCount, 0);
            }else{
                setMargin(myHolder.tvCount, ViewUtil.dp2px(mContext, 8));
            }
        }

        //总分
        if (examInfo != null) {
            // The total score is hidden when it is zero or negative.
            if(examInfo.totalScore<=0){
                myHolder.tvScore.setVisibility(View.GONE);
            }else{
                myHolder.tvScore.setVisibility(View.VISIBLE);
                myHolder.tvScore.setText(String.format(mContext.getString(R.string.test_total_score), NumberUtil.getScore(examInfo.totalScore)));
            }
            // The count shows 0 when the question list is empty.
            int questionSize = 0;
            if (!ObjectUtils.isEmpty(examInfo.questions)) {
                questionSize = examInfo.questions.size();
            }

            myHolder.tvCount.setText(String.format(mContext.getString(R.string.test_total_count), questionSize));

        }
        if (!isTeacher) {
            // The student tip marker shows only for item statuses 10 and 50.
            if (examList.status == 10 || examList.status == 50) {
                myHolder.viewTip.setVisibility(View.VISIBLE);
            } else {
                myHolder.viewTip.setVisibility(View.GONE);
            }
        }


        //截止日期
        if(!isTeacher){
            // An examEndTime of 0 means no deadline: the deadline text is hidden and the count
            // margin is reset to 0.
            if(examList.examEndTime != 0){
                myHolder.tvStartTime.setVisibility(View.VISIBLE);
                myHolder.tvStartTime.setText(String.format(mContext.getString(R.string.test_deadline),formatDate(examList.examEndTime)));
                if (DeviceUtil.isPad()) {
                    setMargin(myHolder.tvCount, 12);
                }
            }else{
                myHolder.tvStartTime.setVisibility(View.GONE);
                setMargin(myHolder.tvCount, 0);
            }
        }

        if(isTeacher){
            // In tab status 1, phones show the deadline in tvTeacherEndTime, while tablets reuse
            // tvSendTime with a 12px gap before the count. Without an end time, both layouts
            // return to the spacing they use when there is no deadline.
            if (currentStatus == 1) {
                if (examList.endTime != 0) {
                    // endTime is read as epoch milliseconds and formatted in the device's default
                    // locale and time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    String endTime = String.format(this.mContext.getString(R.string.test_deadline), sdf.format(new Date(examList.endTime)));
                    if (!DeviceUtil.isPad()) {
                        myHolder.tvTeacherEndTime.setVisibility(View.VISIBLE);
                        myHolder.tvTeacherEndTime.setText(endTime);
                        RelativeLayout.LayoutParams viewDivParams = (RelativeLayout.LayoutParams) myHolder.llContain.getLayoutParams();
                        viewDivParams.bottomMargin = ViewUtil.dp2px(mContext, 0);
                    } else {
                        myHolder.tvSendTime.setVisibility(View.VISIBLE);
                        myHolder.tvSendTime.setText(endTime);
                        setMargin(myHolder.tvCount, 12);
                    }
                } else {
                    if (!DeviceUtil.isPad()) {
                        myHolder.tvTeacherEndTime.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams viewDivParams = (RelativeLayout.LayoutParams) myHolder.llContain.getLayoutParams();
                        viewDivParams.bottomMargin = ViewUtil.dp2px(mContext, 14);
                        myHolder.llContain.setLayoutParams(viewDivParams);
                    } else {
                        myHolder.tvSendTime.setVisibility(View.GONE);
                        setMargin(myHolder.tvCount, 0);
                    }
                }
            }
        }
        YXTLog.d(TAG,examList.endTime+"  ");
        return returnView;
    }

    public void setListener(ClickListener listener) {
        this.mListener = listener;
    }

    /**
     * The id argument is the id of the tapped view, so one callback can tell the more button apart
     * from the whole row.
     */
    public interface ClickListener {
        void click(int position, int id, View view);
    }


    /**
     * Picks the branch from the logged-in role reported by LoginRespUtil, not from the adapter's
     * isTeacher flag. Statuses that match no case leave both views as they were. Teacher statuses
     * 20 and 40 only make the badge visible and keep its earlier text and colors.
     */
    public void setStatus(TextView titleTextView, RelativeLayout rl_more, ExamList item) {

        if(LoginRespUtil.isTeacherOrAssistant()){
            switch (item.status){
                case 20:
                case 40:
                    titleTextView.setVisibility(View.VISIBLE);
                    break;
                case 10: // 待老师批阅
                    if (item.needCheckNum == 0) {
                        titleTextView.setVisibility(View.GONE);
                    } else {
                        titleTextView.setVisibility(View.VISIBLE);
                        titleTextView.setText(String.valueOf(item.needCheckNum));
                        titleTextView.setTextColor(Color.parseColor("#1890FF"));
                        titleTextView.setBackgroundResource(R.drawable.bg_test_waiting_check);
                    }
                    break;
                case 30: // 已撤回
                    titleTextView.setVisibility(View.VISIBLE);
                    titleTextView.setText(mContext.getString(R.string.recall_type));
                    titleTextView.setTextColor(Color.parseColor("#999999"));
                    titleTextView.setBackgroundResource(R.drawable.bg_test_recall);
                    // Bit 2 of item.bit hides the more button with INVISIBLE, so its space in the
                    // layout is kept.
                    if ((item.bit & 2) == 2) {
                        rl_more.setVisibility(View.INVISIBLE);
                    } else {
                        rl_more.setVisibility(View.VISIBLE);
                    }
                    break;
                case 50:
                    titleTextView.setVisibility(View.VISIBLE);
                    titleTextView.setText(mContext.getString(R.string.finished_type));
                    titleTextView.setTextColor(Color.parseColor("#67C23A"));
                    titleTextView.setBackgroundResource(R.drawable.bg_test_finished);
                    break;
            }
        }else {
            // In the student branch the more button is shown only for statuses 50, 60 and 70 and
            // hidden for every other listed status.
            switch (item.status){
                case 20:
                case 30: // 未答/未提交
                    bindStudentAction(titleTextView, R.string.test_go_answer);
                    rl_more.setVisibility(View.GONE);
                    break;
                case 10:
                    bindStudentAction(titleTextView, R.string.test_go_view);
                    rl_more.setVisibility(View.GONE);
                    break;
                case 40:
                    bindStudentGray(titleTextView, R.string.test_submited);
                    rl_more.setVisibility(View.GONE);
                    break;

                case 50:
                case 60:
                    bindStudentGray(titleTextView, R.string.test_checked);
                    rl_more.setVisibility(View.VISIBLE);
                    break;
                case 70:
                    bindStudentGray(titleTextView, R.string.recall_type);
                    rl_more.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }

    /**
     * Styles the badge as an action the student can take, using the theme's primary color.
     */
    private void bindStudentAction(TextView titleTextView, int textResId) {
        titleTextView.setText(mContext.getString(textResId));
        titleTextView.setTextColor(ThemeManager.ct.primaryColor);
        titleTextView.setBackgroundResource(R.drawable.bg_radius_4dp_primary_white);
    }

    /**
     * Styles the badge as an inactive state with grey text and the recall background.
     */
    private void bindStudentGray(TextView titleTextView, int textResId) {
        titleTextView.setText(mContext.getString(textResId));
        titleTextView.setTextColor(Color.parseColor("#999999"));
        titleTextView.setBackgroundResource(R.drawable.bg_test_recall);
    }

    /**
     * Used for the student deadline, with dot-separated date parts followed by hours and minutes.
     */
    private String formatDate(long mills) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
        return sdf.format(new Date(mills));
    }
    /**
     * Builds the day header as month-day plus a weekday label. TimeUtil.getWeek is given the full
     * year-month-day string of the same moment.
     */
    private String formatDayWithWeek(long mills) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.getDefault());
        Date date = new Date(mills);
        String dateStr = TimeUtil.format(mills, TimeUtil.formatStringYMD);
        return sdf.format(date) + " " + TimeUtil.getWeek(mContext, 0L,dateStr);
    }

    /**
     * Puts the formatted send moment into the send_time string template.
     */
    private String sendTime(long mills){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return String.format(mContext.getString(R.string.send_time), sdf.format(new Date(mills)));
    }

    /**
     * The value is in pixels, and the view's parent must give it LinearLayout.LayoutParams, or the
     * cast throws ClassCastException.
     */
    private void setMargin(TextView view,int left){
        LinearLayout.LayoutParams viewDivParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        viewDivParams.leftMargin=left;
        view.setLayoutParams(viewDivParams);
    }

    /**
     * Sets the icon visibility from ExamListUtil on every bind, so a recycled row never keeps an
     * icon from an earlier item.
     */
    private void bindAntiCheatIcon(ImageView imageView, ExamList examList) {
        imageView.setVisibility(ExamListUtil.INSTANCE.isAntiCheatEnabled(examList) ? View.VISIBLE : View.GONE);
    }
}
