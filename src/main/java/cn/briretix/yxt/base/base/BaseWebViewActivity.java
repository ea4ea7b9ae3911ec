/*
 * Hosts the web container's WebView and exposes native features to its pages through
 * @JavascriptInterface methods, which the WebView calls on a background thread, so any work that
 * touches views or callbacks is posted with runOnUiThread. Picture-in-picture state is kept in
 * mIsCurPipMode and reported to the page through the callback name registered by
 * checkSmallWindowStatus, both when entry fails and when the system reports a mode change.
 * Orientation requests go to a NativeAutoRotateController that is told when the page becomes
 * visible and is released on destroy. Watch-progress parameters pushed by the page are stored raw
 * and parsed only when getWatchProgressParams is called.
 */
package cn.briretix.yxt.base.base;

import android.annotation.SuppressLint;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Rational;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import cn.briretix.yxt.base.event.SyncEvent;
import cn.briretix.yxt.base.global.FragmentContainerUtil;
import cn.briretix.yxt.base.memory.MemoryPressureHelper;
import cn.briretix.yxt.base.model.PlayerOptionBean;
import cn.briretix.yxt.base.model.WatchProgressBean;
import cn.briretix.yxt.base.model.event.PlayerClickEvent;
import cn.briretix.yxt.base.util.BaseJsbUtil;
import cn.briretix.yxt.base.util.NativeAutoRotateController;
import cn.briretix.yxt.base.util.YxtDialogUtil;
import cn.briretix.yxt.base.viewmodel.PlayerSettingViewModel;
import cn.briretix.yxt.base.watchprogress.WatchProgressJsbHelper;
import cn.briretix.yxt.commonui.R;
import cn.briretix.yxt.http.api.DataService;
import cn.briretix.yxt.util.ObjectUtils;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.system.SystemUtil;
import cn.briretix.yxt.web.js.JsUtil;
import cn.briretix.yxt.web.jsb.JsbUtil;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底层容器的基类,子类是移动端平台化产品的容器
 * 
 */
public class BaseWebViewActivity extends BaseActivity {
	private static final String TAG = "BaseWebViewActivity";

	protected Context mContext;
	protected WebViewWrapper mWebView;
	/**
	 * Callback name registered by checkSmallWindowStatus, already wrapped in double quotes; while
	 * it is null, PiP status reports are dropped because sendWebOfPipStatus skips empty names.
	 */
	protected String mCheckSmallWindowCallBack;
	/**
	 * Created on first entry to picture-in-picture and reused for later entries.
	 */
	private PictureInPictureParams.Builder mPipParamsBuilder;
	protected boolean mIsCurPipMode;		// 当前是否小窗播放模式
	protected OnPipModeChangedListener modeChangedListener;
	private final NativeAutoRotateController mNativeAutoRotateController =
			new NativeAutoRotateController();
	/**
	 * Raw JSON array string as the page sent it; stays null until updateWebWatchProgress gets a
	 * non-empty value.
	 */
	private String mWebWatchProgressParams = null;	// 前端提供的观看进度的参数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the field is already non-null during anything the base
		// class's onCreate triggers.
		mContext = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Polling starts here and stops in onPause, so it runs only while the activity is in the
		// foreground; the interval is 1000 * 60 * 5 = 300000.
		MemoryPressureHelper.startWebMemoryPolling(this, 1000 * 60 * 5);
		mNativeAutoRotateController.onPageVisible(this, mWebView);
	}

	@Override
	protected void onPause() {
		MemoryPressureHelper.stopWebMemoryPolling(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mNativeAutoRotateController.release();
		super.onDestroy();
	}

	/**
	 * After a configuration change, posts a relayout and redraw of the WebView's view so they run
	 * after the current pass; does nothing while no WebView or view exists.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.mWebView == null) {
			return;
		}

		View view = this.mWebView.getView();
		if (view == null) {
			return;
		}

		view.post(() -> {
			view.requestLayout();
			view.invalidate();
		});
	}

	/**
	 * 监听画中画模式改变：自定义画中画，支持模式：进入退出小窗模式
	 * @param isInPictureInPictureMode
	 */
	@Override
	public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
		YXTLog.i(TAG, "onPictureInPictureModeChanged: " + isInPictureInPictureMode);
		// If the activity is only CREATED (stopped) when the mode changes, it is finished; the
		// status report below still runs.
		if (Lifecycle.State.CREATED == this.getLifecycle().getCurrentState()) {
			finish();
		}
		mIsCurPipMode = isInPictureInPictureMode;
		// 小窗状态下返回给web，1：表示进入小窗，0：表示未进入小窗或退出小窗
		sendWebOfPipStatus(mCheckSmallWindowCallBack, mIsCurPipMode ? 1 : 0);
		// On entering the small window the page is told the app is in the foreground and the
		// WebView is resumed, so playback continues in the PiP window.
		if (mIsCurPipMode) {
			JsUtil.exeAppForeground(mWebView);
			if (mWebView != null) {
				mWebView.forceOnResume();
			}
		}
		if (this.modeChangedListener != null) {
			this.modeChangedListener.onPipModeChanged(mIsCurPipMode);
		}
		super.onPictureInPictureModeChanged(isInPictureInPictureMode);
	}

	/**
	 * 实现返回键效果
	 */
	public void myBackPressed() {
		finish();
	}

	/**
	 * 支持进入画中画模式
	 */
	@SuppressLint("NewApi")
	protected void enterPipModel() {
        YXTLog.i(TAG, "enter enterPipModel. ");
		try {
			// 创建了一个PictureInPictureParams.Builder对象，用于配置PIP模式的参数
			if (mPipParamsBuilder == null) {
				mPipParamsBuilder = new PictureInPictureParams.Builder();
			}

			// 宽高比
			Rational rational = new Rational(16, 9);
			// The aspect ratio is fixed at 16:9 for every entry.
			mPipParamsBuilder.setAspectRatio(rational).build();
			// setSeamlessResizeEnabled and setAutoEnterEnabled exist only from API 31 (Android S);
			// with auto-enter on, the system can enter PiP by itself when the user leaves the
			// activity.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				// 禁用无缝调整大小
				mPipParamsBuilder.setSeamlessResizeEnabled(false);
				// 设置自动进入PIP模式
				mPipParamsBuilder.setAutoEnterEnabled(true);
			}
			// 使进入小窗模式
			if(!enterPictureInPictureMode(mPipParamsBuilder.build())) {
				mIsCurPipMode = false;
				sendWebOfPipStatus(mCheckSmallWindowCallBack, 0);
				YXTLog.i(TAG, "enterPipModel not entered, report status 0");
			}
		} catch (Exception e) {
			mIsCurPipMode = false;
			sendWebOfPipStatus(mCheckSmallWindowCallBack, 0);
			YXTLog.e(TAG, "enterPipModel error, report status 0", e);
		}
	}

	/**
	 * 返回是否进入小窗播放
	 * @param cb 回调函数
	 * @param status 1 小窗播放，0 非小窗播放
	 */
	protected void sendWebOfPipStatus(String cb, int status) {
		// Runs on the UI thread because callers include JavaScript-interface threads; a null or
		// empty callback name makes the report a no-op.
		runOnUiThread(() -> {
            if (!TextUtils.isEmpty(cb)) {
				YXTLog.i(TAG, "callback:" + cb + ", status: " + status);
				JsUtil.exeRecordCallback(this.mWebView, cb, status);
            }
		});
	}

	/**
	 * 控制设备屏幕自动翻滚
	 * @param param 参数为jsonArray字符串：
	 * ["{"type":"0", "presetSwitch":"1", "presetOrientation": 0, "presetUnrotate":"1"}"]
     */
	@JavascriptInterface
	public void setNativeAutoRotate(String param) {
		YXTLog.i(TAG, "setNativeAutoRotate params: " + param);
		mNativeAutoRotateController.setNativeAutoRotate(this, mWebView, param);
	}

	@JavascriptInterface
	public void setNativeRotation(String param) {
		YXTLog.i(TAG, "setNativeRotation params: " + param);
		mNativeAutoRotateController.setNativeRotation(this, mWebView, param);
	}

	/**
     * 改变系统音量
	 * @param params jsonArray：["{"volume":"直接设置的音量值(1-100)"}"]
     */
	@JavascriptInterface
	public void changeSystemVolume(String params) {
		YXTLog.i(TAG, "changeSystemVolume");
		JsbUtil.changeSystemVolume(this, params);
	}

	/**
	 * 改变屏幕亮度
	 * @param params jsonArray：["{"callB":"亮度变化的回调函数"}"]
	 */
	@JavascriptInterface
	public void changeSystemBrightness(String params) {
		YXTLog.i(TAG, "changeSystemBrightness");
		JsbUtil.changeSystemBrightness(this, params);
	}

	/**
	 * 打印日志
	 *
	 * @param param ["{"content":"日志内容"}"]
	 */
	@JavascriptInterface
	public void writeLog(String param) {
		JsbUtil.writeLog(param);
	}

	/**
	 * 打开web播放详情页时关闭小窗播放
	 *
	 * @param params ["{ url: 'http://', title: '' }"]
	 */
	@JavascriptInterface
	public void openWebPlayer(String params) {
		YXTLog.i(TAG, "Open web player. " + params);
		// Only posts the close event on the EventBus; whatever subscribes to it closes the small
		// window, and params are only logged.
		EventBus.getDefault().post(SyncEvent.CLOSE_PICTURE_IN_PICTURE_MODE);
	}

	/**
	 * 打开小窗播放
	 *
	 * @param params ["{ type: xxx }"]
	 */
	@JavascriptInterface
	public void openSmallWindow(String params) {
		YXTLog.i(TAG, "Open small window. " + params);
		try {
			// When PiP is not allowed for the app, a dialog asking for the permission is shown
			// instead of trying to enter.
			if (SystemUtil.isNotOpenPipMode(mContext)) {
				YxtDialogUtil.showOpenPipPermissionDialog(mContext);
			} else {
				// enterPictureInPictureMode 是异步的，mIsCurPipMode 的最终值由
				// onPictureInPictureModeChanged() 回调决定并由其统一汇报状态
				YXTLog.i(TAG, "openSmallWindow enter pip, wait system callback");
				enterPipModel();
			}
		} catch (Exception e) {
			YXTLog.e(TAG, "Open small window exception. " + e);
		}
	}

	/**
	 * 返回当前是否处于小窗播放
	 *
	 * @param params ["callback"]
	 */
	@JavascriptInterface
	public void isOpenSmallWindow(String params) {
		YXTLog.i(TAG, "Is open small window. " + params);
		if (TextUtils.isEmpty(params)) {
			return;
		}
		try {
			// 转为JSONArray
			JSONArray jsonArray = new JSONArray(params);
			String cb = jsonArray.get(0).toString();
			// Quotes the name the same way checkSmallWindowStatus does, e.g. ["onPip"] gives
			// "onPip" in double quotes, before it goes to the callback helper.
			cb = "\"" + cb + "\"";
			sendWebOfPipStatus(cb, mIsCurPipMode ? 1 : 0);
		} catch (JSONException e) {
			YXTLog.e(TAG, "JSON parse failed on isOpenSmallWindow. " + e);
		}
	}

	/**
	 * 注册小窗状态变化的回调
	 *
	 * @param params ["callback"]
	 */
	@JavascriptInterface
	public void checkSmallWindowStatus(String params) {
		YXTLog.i(TAG, "Check small window. " + params);
		if (TextUtils.isEmpty(params)) {
			return;
		}
		try {
			// 转为JSONArray
			JSONArray jsonArray = new JSONArray(params);
			// The first array element is the callback name; a later call replaces the earlier one,
			// so only one callback is kept.
			mCheckSmallWindowCallBack = jsonArray.get(0).toString();
			// 为回调函数字符串添加双引号
			mCheckSmallWindowCallBack = "\"" + mCheckSmallWindowCallBack + "\"";
		} catch (JSONException e) {
			YXTLog.e(TAG, "JSON parse failed on checkSmallWindowStatus. " + e);
		}
	}

	/**
	 * 更新浏览进度
	 *
	 * @param params 手机端前端提供的参数
	 */
	@JavascriptInterface
	public void updateWebWatchProgress(String params) {
		YXTLog.i(TAG, "Update web watch progress. " + params);
		if (TextUtils.isEmpty(params)) {
			return;
		}
		mWebWatchProgressParams = params;
	}

	/**
	 * 获取web提供的观看记录上传信息
	 *
	 * @return WatchProgressBean or null
	 */
	protected WatchProgressBean getWatchProgressParams() {
		if (TextUtils.isEmpty(mWebWatchProgressParams)) {
			return null;
		}
		try {
			// 转为JSONArray
			JSONArray jsonArray = new JSONArray(mWebWatchProgressParams);
			String paramsStr = jsonArray.get(0).toString();
			if (TextUtils.isEmpty(paramsStr)) {
				return null;
			}
			return new Gson().fromJson(paramsStr, WatchProgressBean.class);
		} catch (JSONException e) {
			YXTLog.e(TAG, "JSON parse failed on getWatchProgressParams. " + e);
		}
		return null;
	}

	/**
	 * 获取当前屏幕方向角度
	 * @param params ["{"callB":"回调函数字符串"}"]
	 */
	@JavascriptInterface
	public void getNativeOrientation(String params) {
		YXTLog.i(TAG, "getNativeOrientation " + params);
		Gson gson = new Gson();
		List<Map<String, Object>> paramList = gson.fromJson(
				params, new TypeToken<List<Map<String, Object>>>(){}.getType());
		Map<String, Object> map = paramList.get(0);
		String callBackStr = (String) map.get("callB");

		runOnUiThread(() -> {
			int nativeOrientationAngle = NativeAutoRotateController.resolveCurrentOrientationAngle(this);
			JsUtil.exeWinRecordCallback(this.mWebView, callBackStr, nativeOrientationAngle);
		});
	}

	@JavascriptInterface
	public void getNativeConfig(String params) {
		// The theme mode comes from an integer resource and is read before switching threads; the
		// ViewModel is fetched on the UI thread inside the posted block.
		int themeMode = getResources().getInteger(R.integer.themeMode);
		YXTLog.i(TAG, "getNativeConfig themeMode=" + themeMode + " " + params);
		Gson gson = new Gson();
		List<Map<String, Object>> paramList = gson.fromJson(
				params, new TypeToken<List<Map<String, Object>>>(){}.getType());
		Map<String, Object> map = paramList.get(0);
		String callBackStr = (String) map.get("callB");

		runOnUiThread(() -> {
			PlayerSettingViewModel settingViewModel =
					new ViewModelProvider(this).get(PlayerSettingViewModel.class);
			Map<String, Object> configMap = new HashMap<>();
			configMap.put("backendPlay", settingViewModel.getPlayBackgroundSwitch());
			configMap.put("themeMode", themeMode);
			// The callback gets one JSON object, e.g. {"backendPlay":...,"themeMode":1}, built
			// from the two values above.
			JsUtil.exeWinRecordCallback(this.mWebView, callBackStr, gson.toJson(configMap));
		});
	}

	/**
	 * 播放器上的点击事件
	 * @param params
	 */
	@JavascriptInterface
	public void clickEventOnPlayer(String params){
		YXTLog.i(TAG, "Params of clickEventOnPlayer. params: " + params);
		if (TextUtils.isEmpty(params)) {
			return;
		}
		try {
			List<PlayerOptionBean.OptionBean> optionBeans = new Gson().fromJson(params,
					new TypeToken<List<PlayerOptionBean.OptionBean>>(){}.getType());
			if (!ObjectUtils.isEmpty(optionBeans)) {
				PlayerOptionBean.OptionBean optionBean = optionBeans.get(0);
				EventBus.getDefault()
						.post(new PlayerClickEvent(this, optionBean));
			}
		} catch (Exception e) {
			YXTLog.e(TAG, "Parse params exception on clickEventOnPlayer. exception: " + e);
		}
	}

	/**
	 * 发送网络请求
	 */
	@JavascriptInterface
	public void sendRequestFromWeb(String params) {
		YXTLog.i(TAG, "Params of sendRequestFromWeb. params: " + params);
		if (TextUtils.isEmpty(params)) {
			return;
		}
		try {
			JSONArray jsonArray = new JSONArray(params);
			if (!ObjectUtils.isEmpty(jsonArray)) {
				JSONObject jsonObject = new JSONObject(jsonArray.get(0).toString());
				String url = jsonObject.getString("url");
				JSONObject root = jsonObject.getJSONObject("params");

				DataService.getService().sendRequestFromWeb(url, root.toString());
			}
		} catch (JSONException e) {
			YXTLog.e(TAG, "Parse of params exception on sendRequestFromWeb. " + e);
		}
	}

	@JavascriptInterface
	public void getSystemVolume(String params) {
		YXTLog.i(TAG, "getSystemVolume params: " + params);
		JsbUtil.getSystemVolume(this, mWebView, params);
	}

	@JavascriptInterface
	public void getSystemBrightness(String params) {
		YXTLog.i(TAG, "getSystemBrightness params: " + params);
		JsbUtil.getSystemBrightness(this, mWebView, params);
	}

	@JavascriptInterface
	public void startBatchDownloadPage(String params) {
		YXTLog.i(TAG, "startBatchDownloadPage params: " + params);
		// -1 means no valid id was read, so a page that sends packageId -1 is treated the same as
		// a parse failure.
		int packageId = -1;
		try {
			JSONArray jsonArray = new JSONArray(params);
			// The first array element must already be a JSON object; a string element makes the
			// cast throw, which the catch turns into the -1 path.
			JSONObject jsonObject = (JSONObject) jsonArray.get(0);
			packageId = jsonObject.getInt("packageId");
		}catch (Exception e){
			YXTLog.e(TAG, "startBatchDownloadPage error: " + e.getMessage());
		}
		if(packageId != -1) {
			// The 0 argument is passed as given to the launcher; only the package id comes from
			// the page.
			FragmentContainerUtil.launchBatchDownloadActivity(this, 0, packageId);
		}else {
			YXTLog.e(TAG, "startBatchDownloadPage error packageId");
		}
	}

	/**
	 * 弹出下载弹窗
	 * @param params [{"file": "{'name': '文件名称', 'url': '文件url地址', allowAccess?: boolean; allowDownload?: boolean;}", "showSystemDownload": true/false}]
	 */
	@JavascriptInterface
	public void downloadFile(String params) {
		// Parsing and showing the download dialog are both left to BaseJsbUtil.
		BaseJsbUtil.downloadFile(this, params);
	}

	/**
	 * 展板教程下载pdf文件
	 * @param params [{"file": "{'name': '文件名称', 'url': '文件url地址', allowAccess?: boolean; allowDownload?: boolean;}", "showSystemDownload": true/false}]
	 */
	@JavascriptInterface
	public void downloadBoardBookPdf(String params) {
		BaseJsbUtil.downloadBoardBookPdf(this, params);
	}

	/**
	 *  保存浏览进度
	 *  @param params WebContent && folderId && timingProgress && progress && terminal
	 */
	@JavascriptInterface
	public void saveWatchProgress(String params){
		YXTLog.i(TAG,"saveWatchProgress");
		// Parsing and saving are left to the helper; this activity keeps no state for it.
		WatchProgressJsbHelper.saveWatchProgress(params);
	}

	/**
	 *  获取浏览进度
	 *  @param params WebContent && folderId
	 *  return 浏览进度百分比
	 */
	@JavascriptInterface
	public void getWatchProgress(String params){
		YXTLog.i(TAG,"getWatchProgress");
		// The activity and WebView are passed so the helper can return the stored progress to the
		// page through a callback.
		WatchProgressJsbHelper.getWatchProgress(this, mWebView, params);
	}

	/**
	 *  删除浏览进度
	 */
	@JavascriptInterface
	public void deleteWatchProgress(String params){
		YXTLog.i(TAG,"deleteWatchProgress");
		// Like saveWatchProgress, the params go to the helper unchanged and nothing is sent back
		// to the page.
		WatchProgressJsbHelper.deleteWatchProgress(params);
	}
}
