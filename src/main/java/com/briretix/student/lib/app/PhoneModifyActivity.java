/*
 * Binds a new mobile number to the logged-in account in three steps. Tapping the code button
 * validates the number and asks DataService.checkMobile about it; on code 0 the SliderValidata
 * captcha activity starts. Its result comes back through onActivityResult, and on success the
 * button is dimmed and a 60-second countdown begins. Tapping submit validates the number and SMS
 * code and sends bindPhone with the token and mobileCode. dealBindResponse then reports the
 * outcome on the UI thread and, on code 0, saves the number to the cached user and finishes.
 */
package com.briretix.student.lib.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.briretix.yxt.base.base.BaseWebViewActivity;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.api.DataService;
import cn.briretix.yxt.http.api.response.BasicResp;
import cn.briretix.yxt.http.api.response.LoginResp;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.util.ThreadUtils;
import cn.briretix.yxt.util.logger.YXTLog;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.login.SliderValidata;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PhoneModifyActivity extends BaseWebViewActivity implements View.OnClickListener
{
	private static final String TAG = "PhoneModifyActivity";

	private EditText mEtImageCode;
	private EditText mEtPhone;
	private EditText mEtSecCode;
	private TextView mTvSecCode;
	private Context mContext;
	private SliderValidata mSliderValidata;
	/**
	 * Country calling code sent with bindPhone and stored on the user by saveInfo; nothing here
	 * changes it.
	 */
	private String mobileCode="86";
	/**
	 * Given to mSliderValidata in onCreate. On captcha success it disables and dims the code
	 * button and then starts the countdown; errors are ignored and leave the button as it was.
	 */
	private SliderValidata.ISliderResult mSliderRsult = new SliderValidata.ISliderResult()
	{
		@Override
		public void onSuccess()
		{
			mTvSecCode.setEnabled(false);
			mTvSecCode.setAlpha(0.4f);
			acquireSecCodeSuccess();
		}

		@Override
		public void onError(Throwable throwable)
		{

		}
	};
	/**
	 * Non-null only while a countdown runs. acquireSecCodeSuccess uses this to refuse a second
	 * timer, and onFinish and onDestroy reset it.
	 */
	private CountDownTimer mTimer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		initView();
		mSliderValidata = new SliderValidata();
		mSliderValidata.setSliderListener(mSliderRsult);
	}

	private void initView()
	{
		setContentView(R.layout.dialog_modify_phone_shr);
		mEtPhone = findViewById(R.id.phone_et);
		mEtSecCode = findViewById(R.id.security_code_et);
		mTvSecCode = findViewById(R.id.security_code_tv);
		findViewById(R.id.security_code_tv).setOnClickListener(this);
		findViewById(R.id.btn_submita).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.btn_submita)
		{

			submit();

		}
		else if (id == R.id.security_code_tv)
		{

			acquirePhoneCode();

		}
	}

	private void acquirePhoneCode()
	{
		String phoneStr = getText(mEtPhone);
		if (!checkPhone(phoneStr))
		{
			return;
		}
		// The second argument is 0 for teachers or assistants and 1 for everyone else. Each result
		// is posted to the UI thread before toasts are shown or the slider is started.
		DataService.getService().checkMobile(phoneStr, LoginRespUtil.isTeacherOrAssistant() ? 0 : 1,
					new DataService.CheckUserWithImgCode()
					{

						@Override
						public void success(final int code)
						{

							runOnUiThread(() -> {
										// 110002: 手机号已被绑定
										if (code == 110002)
										{

											ToastUtil.showShort(mContext, R.string.phone_is_bond);



										}
										else if (code == 0)
										{
											// Only code 0 opens the captcha; 110002 and every
											// other code end the flow with a toast.
											mSliderValidata.startSliderActivity(PhoneModifyActivity.this);
										}
										else
										{

											ToastUtil.showShort(mContext, R.string.get_sms_fail);



										}
									}
							);


						}

						@Override
						public void fail()
						{

							runOnUiThread(() -> ToastUtil.showShort(mContext, R.string.get_sms_fail));


						}
					});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void acquireSecCodeSuccess()
	{
		if (mTimer != null)
		{
			return;
		}
		mTvSecCode.setClickable(false);
		// Counts 60000 ms in 1000 ms steps and shows whole seconds left; for example, 42500 ms
		// remaining displays "42s". onFinish restores the text, clickability and full alpha that
		// the slider callback and this method took away.
		mTimer = new CountDownTimer(60000, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{

				mTvSecCode.setText(millisUntilFinished / 1000 + "s");

			}

			@Override
			public void onFinish()
			{
				mTvSecCode.setText(R.string.get_security_code);
				mTvSecCode.setClickable(true);
				mTvSecCode.setEnabled(true);
				mTimer = null;
				mTvSecCode.setAlpha(1.0f);
			}
		};
		mTimer.start();
	}



	/**
	 * Accepts only an 11-character string that begins with "1". Empty input gets its own message,
	 * while a wrong first character or a wrong length share one; for example, a 10-character entry
	 * starting with "1" fails the length test. Whether the characters are digits is not checked.
	 */
	private boolean checkPhone(String phoneStr)
	{
		if (TextUtils.isEmpty(phoneStr))
		{
			ToastUtil.showToastDialog(getContext(), R.string.input_phone_null);
			return false;
		}
		else if (!phoneStr.startsWith("1"))
		{
			ToastUtil.showToastDialog(getContext(), R.string.please_input_right_phone);
			return false;
		}
		else
		{
			if (phoneStr.length() != 11)
			{
				ToastUtil.showToastDialog(getContext(), R.string.please_input_right_phone);
				return false;
			}
		}
		return true;
	}

	private boolean checkSmsCode(String code)
	{
		if (TextUtils.isEmpty(code))
		{
			ToastUtil.showToastDialog(getContext(), R.string.sms_code_none);
			return false;
		}
		return true;
	}

	private String getStringContent(int resId)
	{
		return getContext().getResources().getString(resId);
	}

	/**
	 * A null view yields an empty string, so the callers' emptiness checks treat it as missing
	 * input. Otherwise surrounding whitespace is trimmed.
	 */
	public String getText(TextView view) {
		if (view == null)
			return "";
		return view.getText().toString().trim();
	}

	private void submit()
	{
		getText(mEtImageCode);
		String phoneStr = getText(mEtPhone);
		String secCodeStr = getText(mEtSecCode);
		if (!checkPhone(phoneStr))
		{
			return;
		}
		if (!checkSmsCode(secCodeStr))
		{
			return;
		}
		bindPhone(phoneStr, secCodeStr);
	}

	private void bindPhone(final String phone, String secCode)
	{
		// Repeats submit's emptiness checks so that a direct call cannot send a blank number or
		// code.
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(secCode))
		{
			return;
		}
		// okhttp runs this callback off the main thread, so both failure and result handling move
		// to the UI thread before showing dialogs. Only an HTTP 200 body is parsed into BasicResp;
		// other statuses and parse errors end without any message to the user.
		DataService.getService().bindPhone(getToken(), phone, secCode, mobileCode, new Callback()
		{

			@Override
			public void onFailure(Call call, IOException e)
			{
				ThreadUtils.runOnUiThread(() -> ToastUtil.showToastDialog(getContext(), R.string.modify_phone_fail));
			}

			@Override
			public void onResponse(Call call, Response response)
			{
				try
				{
					if (response.code() == 200)
					{

						String body = response.body().string();
						YXTLog.i(TAG, "onResponse: " + body);
						BasicResp basicResp = new Gson().fromJson(body, BasicResp.class);
						dealBindResponse(basicResp, phone);


					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					response.close();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);


		// Only RESULT_OK results are handed to the slider, together with the number currently in
		// the field and check type 5 for students or 6 otherwise.
		if (resultCode == RESULT_OK)
		{
			final String phoneStr = getText(mEtPhone);
			int checkType = LoginRespUtil.isStudent() ? 5 : 6;
			mSliderValidata.onActivityResult(requestCode, resultCode, intent, phoneStr, checkType);
		}
	}

	private void dealBindResponse(BasicResp response, String phone)
	{
		if (response == null)
		{
			return;
		}
		final int code = response.getCode();
		ThreadUtils.runOnUiThread(() -> {
					// Code 0 saves the number and closes the screen. Codes 110002 and 111001 get
					// their own messages, and any other code shows the generic failure.
					switch (code)
					{
						case 0:
							// 绑定手机成功 保存手机号码 返回上一页
							saveInfo(phone);
							ToastUtil.showToastDialog(getContext(), R.string.bind_phone_succ);
							finish();
							break;
						case 110002:
							// 重复操作
							ToastUtil.showToastDialog(getContext(), R.string.modify_phone_fail_repeat);
							break;
						case 111001:
							ToastUtil.showToastDialog(getContext(), R.string.wrong_sms_code);
							break;
						default:
							ToastUtil.showToastDialog(getContext(), R.string.modify_phone_fail);
							break;
					}
				}
		);
	}

	private String getToken()
	{
		// If reading the token throws, the exception is printed and the initial value is returned,
		// so bindPhone still sends its request.
		String token = "";
		try
		{
			token = LoginRespUtil.getToken();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return token;
	}

	/**
	 * 保存用户信息
	 *
	 */
	public void saveInfo(String mobile)
	{
		try
		{
			// Updates the cached user's number and country code in place, and then saveUserInfo
			// persists it. The save runs even when no user is cached.
			LoginResp userInfo = LoginRespUtil.getUser();
			if (userInfo != null)
			{
				userInfo.setMobile(mobile);
				userInfo.setmCode(mobileCode);
			}
			LoginRespUtil.saveUserInfo();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private Context getContext()
	{
		return this;
	}
}
