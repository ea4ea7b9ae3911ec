/*
 * Handles Umeng push messages delivered to this activity. onCreate picks a pad or phone layout and
 * sets the screen orientation, then processMessage routes each message passed to onMessage by its
 * "type" extra. Depending on the type and on whether the user is a teacher or assistant, it raises
 * flags on MainApplication through setShowNews, sends refresh broadcasts, starts a log upload or
 * an upgrade check, and may build a notification from a builder prepared beforehand. A built
 * notification is posted only if system notifications are enabled; otherwise a reminder dialog is
 * shown instead.
 */
package com.briretix.student.lib.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import cn.briretix.yxt.base.logger.UploaderAsyncTask;
import cn.briretix.yxt.base.util.PkgManagerUtil;
import cn.briretix.yxt.commonui.dialog.middle.RecallTestDialog;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.util.app.YxtAppUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.system.DeviceUtil;
import cn.briretix.yxt.util.system.NotificationUtil;

import com.briretix.student.lib.MainApplication;
import com.briretix.student.lib.R;
import com.briretix.student.lib.receiver.NotificationClickReceiver;
import com.briretix.util.BriretixProp;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

public class MessageActivity extends UmengNotifyClickActivity
{
	private static final String TAG = MessageActivity.class.getSimpleName();

	/**
	 * Push type codes, compared with the string from the message's "type" extra. A missing or
	 * unmatched type passes every branch, builds no notification and goes straight to the final
	 * notification-enabled check.
	 */
	public static final String TEACHING_ACTIVITY = "14";

	public static final String TEA_QA = "1";
	public static final String STU_TUTOR = "2";
	public static final String STU_LIVECLSS = "3";
	public static final String STU_AND_TEA_USER = "4";
	public static final String TEA_ZY = "5";
	public static final String STU_REPLAY_OR_TEA_ANSWER = "6";
	public static final String STU_LIVECLASS_BEGIN = "7";
	public static final String STU_LIVECLASS_FIFTY_MINUTIES = "8";
	public static final String STU_ZY = "9";
	public static final String TEA_ZYJ = "10";
	public static final String TEA_SHARE = "11";
	public static final String SCORE_NOTICE = "12";
	/*上传日志*/
	public static final String PUSH_LOG = "13";
	public static final String MARKET_ORDER = "15";
	public static final String TYPE_MSG_NOTICE = "16";// 新消息通知

	public static final String TEST_TEACHER_SUBMIT = "1001";// 测验老师提交答案
	/**
	 * Key passed to setShowNews, not a push type; the question/tutoring types and
	 * TEST_TEACHER_SUBMIT both raise it.
	 */
	public static final String CLASS_LABEL_SHOW_TIP = "class_label_show_tip";

	public static final String APP_MANAGEMENT = "10001";

	/**
	 * Set in initData during onCreate; processMessage dereferences it, so initData must have run
	 * before a message is handled.
	 */
	protected MainApplication mMainApplication;

	/**
	 * Created on the first message that arrives while notifications are disabled, then reused so
	 * that repeated pushes show one dialog instead of stacking new ones.
	 */
	private RecallTestDialog mRecallTestDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		boolean pad = DeviceUtil.isPad();
		YXTLog.i(TAG, "Is pad on onCreate: " + pad);
		// The layout here and the orientation set through initData and screenOrientation both
		// follow isPad, so a pad gets the pad layout in landscape and a phone gets the phone
		// layout in portrait.
		setContentView(pad ? R.layout.activity_main_pad : R.layout.activity_main_phone);
		initData();
	}

	@Override
	public void onMessage(UMessage msg)
	{
		// The base class handles the message first, then the app's own routing runs.
		super.onMessage(msg);
		processMessage(msg);
	}

	private void initData()
	{
		mMainApplication = MainApplication.getApplication();
		screenOrientation();
	}

	/**
	 * 处理推送消息
	 */
	private void processMessage(UMessage msg)
	{
		if (msg == null)
			return;

		// The default tap action relaunches the app's launch class as a MAIN/LAUNCHER intent; only
		// the TEACHING_ACTIVITY branch replaces it. Request code 0 with FLAG_UPDATE_CURRENT makes
		// every push reuse and refresh the same PendingIntent.
		Intent resultIntent = new Intent(this, BriretixProp.getLaunchClass()).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
					resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The builder is prepared for every message on channel id "msg". Branches only add text
		// and call build, so a type that never calls build posts nothing.
		Notification.Builder builder = new Notification.Builder(
					MessageActivity.this, "msg");
		builder.setContentIntent(resultPendingIntent).setSmallIcon(R.mipmap.notify_oem)
					.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_ALL).setContentTitle("通知");
		String type = msg.extra.get("type");
		YXTLog.e("推送类型", type);
		if (!TextUtils.isEmpty(type))
		{
			YXTLog.d(TAG, "友盟推送的类型信息  " + type + ", msg:" + msg);
		}
		Notification notification = null;
		// Question and tutoring pushes refresh a list by broadcast, with the action chosen by the
		// user's role, and raise CLASS_LABEL_SHOW_TIP, but they build no notification.
		if (STU_TUTOR.equals(type)
					|| TEA_QA.equals(type))
		{
			if (LoginRespUtil.isTeacherOrAssistant()) // 老师端刷新提问列表
			{
				sendBroadcast(new Intent("refresh_teacher_qa"));
			}
			else
			{
				sendBroadcast(new Intent("refresh"));
			}
			mMainApplication.setShowNews(CLASS_LABEL_SHOW_TIP, true);
		}
		else if (STU_AND_TEA_USER.equals(type)) // 通知
		{
			// 设置通知新消息
			if (!LoginRespUtil.isTeacherOrAssistant()) // 学生端
			{
				mMainApplication.setShowNews("action_show_news_msg", true);
				mMainApplication.setShowNews("action show news user", true);
			}
			else
			// 老师端
			{
				mMainApplication.setShowNews("teacher_user", true);
				mMainApplication.setShowNews("teacher_msg", true);
			}
			builder.setContentText(msg.text);
			notification = builder.build();
		}
		else if (STU_ZY.equals(type) || TEA_ZY.equals(type)) // 学生新的做作业
			{ // 老师新的作业
			//设置学生作业消息提示
			if (STU_ZY.equals(type))
			{
				// 学生端
				mMainApplication.setShowNews("action show news ZY", true);
			}
			else
			{
				mMainApplication.setShowNews("teacher_new_zy", true);
			}
			builder.setContentText(msg.text);
			notification = builder.build();
		}
		else if (STU_REPLAY_OR_TEA_ANSWER.equals(type))
		{
			// 设置老师作业消息提示
			if (LoginRespUtil.isTeacherOrAssistant())
			{
				mMainApplication.setShowNews("teacher_new_zy", true);
			}
			else
			{
				mMainApplication.setShowNews("action show news ZY", true);
			}
			builder.setContentText(msg.text);
			notification = builder.build();
		}
		else if (STU_LIVECLSS.equals(type) || STU_LIVECLASS_BEGIN.equals(type)
					|| STU_LIVECLASS_FIFTY_MINUTIES.equals(type)) // 直播课
			{
			// 设置学生直播课程消息提示
			if (STU_LIVECLSS.equals(type))
			{
				mMainApplication.setShowNews("action show news liveclass", true);
			}
			builder.setContentText(msg.text);
			notification = builder.build();
		}
		else if (TEA_ZYJ.equals(type))
		{
			mMainApplication.setShowNews("action show news zyj", true);
			builder.setContentText(msg.text);
			notification = builder.build();
		}
		else if (TEA_SHARE.equals(type))
		{
			mMainApplication.setShowNews("action show news less", true);
			builder.setContentText(msg.text);
			notification = builder.build();
		}
		else if (TEA_SHARE.equals(type))
		{
			mMainApplication.setShowNews("action show news zyj", true);
			builder.setContentText(msg.text);
			notification = builder.build();
		}
		else if (SCORE_NOTICE.equals(type))
		{
			mMainApplication.setShowNews("action show score", true);
			builder.setContentText(msg.text);
			notification = builder.build();
		}
		else if (PUSH_LOG.equals(type))
		{
			YXTLog.i(TAG, "准备发送日志");
			// 上传日志
			new UploaderAsyncTask(null).execute();
		}
		// 教研活动推送
		else if (TEACHING_ACTIVITY.equals(type))
		{
			YXTLog.i("MainActivity", "教研活动");
			// Swaps the tap action for a broadcast to NotificationClickReceiver, so tapping this
			// notification goes to that receiver instead of launching the app. This branch passes
			// false to setShowNews rather than true.
			builder.setContentIntent(PendingIntent.getBroadcast(this, 0, new Intent(this, NotificationClickReceiver.class).putExtra(NotificationClickReceiver.EXTRA_NOTIFICATION_TYPE, type), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
						.setSmallIcon(R.mipmap.notify_oem)
						.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true)
						.setDefaults(Notification.DEFAULT_ALL).setContentTitle("通知");
			mMainApplication.setShowNews("action show activity", false);
			builder.setContentText(msg.text);
			notification = builder.build();
		}
		else if (TYPE_MSG_NOTICE.equals(type))
		{
			mMainApplication.setShowNews("action show notice", true);
			builder.setContentText(msg.text);
			notification = builder.build();
		}
		else if (TEST_TEACHER_SUBMIT.equals(type))
		{
			 mMainApplication.setShowNews(CLASS_LABEL_SHOW_TIP, true);
			// With text, the push becomes a notification. With empty text, it only broadcasts
			// "refresh_exam_list" and shows nothing.
			if (!TextUtils.isEmpty(msg.text))
			{
				builder.setContentText(msg.text);
				notification = builder.build();
			}
			else
			{
				sendBroadcast(new Intent("refresh_exam_list"));
			}
		}
		else if (APP_MANAGEMENT.equals(type))
		{
			Context context = YxtAppUtil.getContext();
			PkgManagerUtil.checkAndSendUpgradeBroadcast(context);
		}
		// The else branch depends only on the notification setting, not on whether a notification
		// was built. For example, a PUSH_LOG message that arrives while notifications are disabled
		// still opens the dialog.
		if (NotificationUtil.isNotifyEnabled(this))
		{
			if (notification != null)
			{
				NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				// Cancelling and then notifying with the same fixed id keeps at most one
				// notification from this path visible, so each new push replaces the previous one.
				manager.cancel(6666666);
				manager.notify(6666666, notification);
			}
		}
		else
		{
			// The dialog is shown on the UI thread. The isShowing check skips a second show while
			// the dialog is still open.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (mRecallTestDialog == null)
					{
						mRecallTestDialog = RecallTestDialog.getNotificationDialog(MessageActivity.this);
					}
					if (mRecallTestDialog.isShowing())
					{
						return;
					}
					mRecallTestDialog.show();
				}
			});
		}
	}

	/**
	 * 设置手机方向
	 */
	public void screenOrientation()
	{
		boolean pad = DeviceUtil.isPad();
		// Phones are locked to portrait. Pads are locked to landscape, and the sensor picks which
		// landscape side.
		if (!pad)
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}
}
