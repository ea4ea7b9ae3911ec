/*
 * Inflates the class detail layout into itself and fills it from a TeacherGroupEntity, with
 * different rows shown to teachers or assistants and to students. The constructors inflate and
 * bind the child views once, then callers push data in through showDetail, showAskPerDay and
 * showStudentQuota. The validity period is read through getBeginTime and getEndTime, which fall
 * back to the active start and end fields when the primary field is 0. Both the period text and
 * the expiry badge use those two helpers. Role checks come from LoginRespUtil and the pad-only row
 * from DeviceUtil, so the same view lays out differently per role and device.
 */
package com.briretix.student.lib.clazz.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.briretix.yxt.commonui.theme.ThemeManager;
import cn.briretix.yxt.http.api.response.StudentGroupDetailResp;
import cn.briretix.yxt.http.model.TeacherGroupEntity;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.system.DeviceUtil;

import com.briretix.student.lib.R;
import com.briretix.util.TimeUtil;

/**
 * 班级详情的布局
 */
public class ClassDescribeLayout extends LinearLayout {

	private static final String TAG = "ClassDescribeLayout";
	private Context context;

	private TextView class_name;// 班级名字
	private TextView mClassAlias;// 班级别名
	private TextView class_expire_tv;// 过期时间提示
	private TextView class_label;// 非本人创建的班级显示的label
	private RelativeLayout rl_describe;// 班级描述的容器
	private TextView tv_describe;// 班级描述
	private TextView class_stu_num;// 班级成员
	private TextView expire_date;// 有效期
	private LinearLayout llAskPerDay;
	private TextView askPerDay;// 每日提问数量
	private LinearLayout llLeftQuestion;
	private TextView tvLeftQuestion;// 剩余提问次数（学生独有）
	private LinearLayout llLeftHomework;
	private TextView tvLeftHomework;// 剩余交作业次数（学生独有）
	private Switch mSInvite;
	private LinearLayout mLlInvite;
	private ImageView mIvMore;
	private LinearLayout ll_stu_count;//班级学生所在容器布局

	/**
	 * Looked up only on pads, so it stays null on phones; setLocation tolerates that.
	 */
	private LinearLayout llPadExpireDate;//pad班级有效期

	/**
	 * Inflation attaches item_class_detail as children of this layout, and it must happen before
	 * initView, which finds views inside it.
	 */
	public ClassDescribeLayout(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.item_class_detail, this);
		initView();
	}

	public ClassDescribeLayout(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.item_class_detail, this);
		initView();
	}

	private void initView(){
		class_name =  findViewById(R.id.class_name);
		mClassAlias =  findViewById(R.id.class_alias);
		class_expire_tv =  findViewById(R.id.class_expire_tv);
		class_label = findViewById(R.id.class_label);
		rl_describe =  findViewById(R.id.rl_describe);
		tv_describe = findViewById(R.id.tv_describe);
		class_stu_num =  findViewById(R.id.class_stu_num);
		expire_date =  findViewById(R.id.expire_date);
		llAskPerDay =  findViewById(R.id.llAskPerDay);
		askPerDay =  findViewById(R.id.askPerDay);
		llLeftQuestion = findViewById(R.id.llLeftQuestion);
		tvLeftQuestion = findViewById(R.id.tvLeftQuestion);
		llLeftHomework = findViewById(R.id.llLeftHomework);
		tvLeftHomework = findViewById(R.id.tvLeftHomework);
		//扫码进班开关
		mSInvite = findViewById(R.id.switch_fingerline);
		mLlInvite = findViewById(R.id.ll_Invite);
		mIvMore = findViewById(R.id.iv_more);
		ll_stu_count = findViewById(R.id.ll_stu_count);
		if (DeviceUtil.isPad()){
			llPadExpireDate = findViewById(R.id.llPadExpireDate);
		}
	}
	//添加扫码开关按钮点击事件的方法
	public void setOnSwitchListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
		if (onCheckedChangeListener != null && mSInvite != null) {
			mSInvite.setOnCheckedChangeListener(onCheckedChangeListener);
		}
	}

	/**
	 * The invite row stays in its layout-default visibility until this is called.
	 */
	public void canInvit() {
		if (mLlInvite != null) {
			mLlInvite.setVisibility(VISIBLE);
		}
	}

	/**
	 * 显示班级信息
	 */
	public void showDetail(TeacherGroupEntity teacherGroup) {
		// With an alias, the alias becomes the main title and the real name moves to the secondary
		// line. Without one, the secondary line is hidden and cleared.
		if(TextUtils.isEmpty(teacherGroup.getGroupAlias())) {
			mClassAlias.setVisibility(GONE);
			class_name.setText(teacherGroup.getGroupName());
			mClassAlias.setText(null);
		}else {
			mClassAlias.setVisibility(VISIBLE);
			class_name.setText(teacherGroup.getGroupAlias());
			mClassAlias.setText(teacherGroup.getGroupName());
		}
		//显示过期时间的提示
		isShowExpireTip(teacherGroup, class_expire_tv);
		if (!TextUtils.isEmpty(teacherGroup.getGroupRemarks())){
			tv_describe.setText(teacherGroup.getGroupRemarks());
		}else {
			tv_describe.setText(null);
		}
		// Shown only when a teacher or assistant views a class someone else created. The more icon
		// is hidden in that case.
		if(teacherGroup.getCreaterId() != LoginRespUtil.getBriretixUserId() && LoginRespUtil.isTeacherOrAssistant()){
			class_label.setVisibility(VISIBLE);
			if (mIvMore != null) {
				mIvMore.setVisibility(GONE);
			}
		}else{
			class_label.setVisibility(GONE);
		}
		class_stu_num.setText(context.getString(R.string.group_student_num, teacherGroup.getSCount()));
		// Students never see the member count. The row that then comes first, the pad validity row
		// or the phone daily-question row, loses its left margin so it sits flush left.
		if (LoginRespUtil.isStudent()){
			ll_stu_count.setVisibility(GONE);
			if (DeviceUtil.isPad()){
			//如果是pad，把有效期在左边
				setLocation(llPadExpireDate);
			}else{
				setLocation(llAskPerDay);
			}
		}
		// Both dates go through the fallback helpers. For example, begin 0 with an active start
		// set shows the active start date.
		expire_date.setText(TimeUtil.format(getBeginTime(teacherGroup), TimeUtil.formatStringYMD) + " ~ " + TimeUtil.format(getEndTime(teacherGroup), TimeUtil.formatStringYMD));
		// Students see today's asked count over the daily limit, such as 2/5.
		if (!LoginRespUtil.isTeacherOrAssistant()) {
			llAskPerDay.setVisibility(VISIBLE);
			askPerDay.setText(teacherGroup.getQuestionAskedToday() + "/" + teacherGroup.getQuestionPerDay() );
		}

		// Only the value 1 turns the switch on. Any other value, including 0 or -1, leaves it off.
		if (mSInvite != null) {
			if (teacherGroup.getIsCanJoin() == 1) {
				mSInvite.setChecked(true);
			}else {
				mSInvite.setChecked(false);
			}
		}
	}

	/**
	 * 每日提问显示
	 */
	public void showAskPerDay(TeacherGroupEntity teacherEntity) {
		if (!LoginRespUtil.isTeacherOrAssistant()) {
			llAskPerDay.setVisibility(VISIBLE);
			askPerDay.setText(teacherEntity.getQuestionAskedToday() + "/" + teacherEntity.getQuestionPerDay() );
		}
	}

	/**
	 * 显示学生剩余提问次数/交作业次数（-1表示无限次数）
	 */
	public void showStudentQuota(StudentGroupDetailResp detail) {
		// Does nothing for teachers or assistants, or when no detail is supplied.
		if (detail == null || LoginRespUtil.isTeacherOrAssistant()) {
			return;
		}
		// Each row is filled only when both its container and its text view exist in the inflated
		// layout.
		if (askPerDay != null && llAskPerDay != null) {
			llAskPerDay.setVisibility(VISIBLE);
			askPerDay.setText(detail.getQuestionAskedToday() + "/" + detail.getQuestionPerDay());
		}
		if (tvLeftQuestion != null && llLeftQuestion != null) {
			llLeftQuestion.setVisibility(VISIBLE);
			tvLeftQuestion.setText(quotaText(detail.getLeftQuestionTotal(), detail.getQuestionLimitNum()));
		}
		if (tvLeftHomework != null && llLeftHomework != null) {
			llLeftHomework.setVisibility(VISIBLE);
			tvLeftHomework.setText(quotaText(detail.getLeftSubmitTotal(), detail.getHomeworkLimitNum()));
		}
		YXTLog.i(TAG, "showStudentQuota leftQ=" + detail.getLeftQuestionTotal() + "/" + detail.getQuestionLimitNum()
			+ " leftHw=" + detail.getLeftSubmitTotal() + "/" + detail.getHomeworkLimitNum());
	}

	/**
	 * A limit of -1 means unlimited and shows the unlimited string, ignoring left. Otherwise it
	 * shows left over limit, for example 3 and 10 give "3/10".
	 */
	private String quotaText(int left, int limit) {
		if (limit == -1) {
			return context.getString(R.string.class_quota_unlimited);
		}
		return left + "/" + limit;
	}

	/**
	 * 是否显示过期的值
	 */
	private void isShowExpireTip(TeacherGroupEntity teacherEntity, TextView class_expire_tv) {

		// Students never get the badge, so it is hidden and the date math is skipped.
		if (!LoginRespUtil.isTeacherOrAssistant()) {
			if (class_expire_tv == null){
				return ;
			}
			class_expire_tv.setVisibility(GONE);
			return;
		}

		long currentTime = System.currentTimeMillis();
		long time = getEndTime(teacherEntity);
		// Integer division truncates toward zero. An end 36 hours away gives 1 day, and an end 20
		// hours away gives 0.
		int days = (int) (((time - currentTime)/1000/60/60/24));
		// The not-started case is checked first, so a class that starts in the future shows that
		// badge even if it also ends within 30 days.
		if (getBeginTime(teacherEntity) > currentTime) {
			class_expire_tv.setVisibility(VISIBLE);
			class_expire_tv.setText(context.getString(R.string.not_start));
			class_expire_tv.setTextColor(ThemeManager.ct.primaryColor);
			class_expire_tv.setBackgroundResource(R.drawable.bg_radius_4dp_primary);
		}else if(time < currentTime){
			class_expire_tv.setVisibility(VISIBLE);
			class_expire_tv.setText(context.getString(R.string.overdue));
			class_expire_tv.setTextColor(Color.parseColor("#999999"));
			class_expire_tv.setBackgroundResource(R.drawable.bg_radius_2dp_999999);
		}else if (days <= 30) {
			class_expire_tv.setVisibility(VISIBLE);
			if (days >= 1) {
				class_expire_tv.setText(context.getString(R.string.expire_class_time, days));
			} else {
				class_expire_tv.setText(context.getString(R.string.expire_class_today));
			}
		} else {
			class_expire_tv.setVisibility(GONE);
		}
	}

	/**
	 * 获取班级有效期开始时间(beginTime为0时取activeStartMs)
	 */
	private long getBeginTime(TeacherGroupEntity teacherEntity) {
		// A begin time of 0 is treated as unset, and the active start is used instead.
		long beginTime = teacherEntity.getBeginTime();
		if (beginTime == 0) {
			beginTime = teacherEntity.getActiveStartMs();
		}
		return beginTime;
	}

	/**
	 * 获取班级有效期结束时间(endTime为0时取activeEndMs)
	 */
	private long getEndTime(TeacherGroupEntity teacherEntity) {
		long endTime = teacherEntity.getEndTime();
		if (endTime == 0) {
			endTime = teacherEntity.getActiveEndMs();
		}
		return endTime;
	}

	//设置班级有效期放置位置
	private void setLocation(LinearLayout llPadExpireDate) {
		if (llPadExpireDate == null){
			return;
		}
		// The margin is changed on the existing params object and reapplied so the layout picks it
		// up.
		LinearLayout.LayoutParams padExpireDateParams = (LinearLayout.LayoutParams) llPadExpireDate.getLayoutParams();
		padExpireDateParams.leftMargin = 0;
		llPadExpireDate.setLayoutParams(padExpireDateParams);
	}
}
