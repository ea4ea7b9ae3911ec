/*
 * Tablet fragment that loads a synchronized-class web page into a WebViewWrapper and connects it
 * with native lifecycle and back-key handling. onCreateView inflates the root once and calls
 * init() only then, so the same web view survives view recreation. onResume and onPause notify the
 * page of foreground and background state and set or clear this fragment as BackManager's back
 * listener, and onHiddenChanged does the same when visibility changes. Back presses go to the
 * page's course-back handler, and the return value is the negation of the inherited inmain flag.
 */
package com.briretix.student.lib.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import cn.briretix.yxt.base.RecordJavaScriptInterface;
import cn.briretix.yxt.base.base.BackManager;
import cn.briretix.yxt.base.base.WebFragmentPad;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.web.js.JsUtil;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.briretix.student.lib.R;

public class SynClassFragmentPadPad extends WebFragmentPad  implements BackManager.BackListener {

	private final static String TAG = SynClassFragmentPadPad.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void init() {
		// init() depends on view already being inflated, since the web view is created inside it.
		webView = WebViewWrapper.create(getActivity(), (ViewGroup) view, this,  " http://tongbu.eduyun.cn");
		mRecordJavaScriptInterface = new RecordJavaScriptInterface(getContext(), webView);
        YXTLog.i(TAG, "同步课堂页面");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A non-null view means init() already ran, so the existing web view is returned
		// unchanged.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_empty, container, false);
			init();
		}
		// mRoot is looked up again on every call, even when the view is reused.
		mRoot = (RelativeLayout) view.findViewById(R.id.activity_main);
		return view;
	}

	@Override
	@JavascriptInterface
	public void tokenError(String params) {
		// Called by page JavaScript to signal a token problem; it only broadcasts this action
		// string.
		getActivity().sendBroadcast(new Intent("token error no tip"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picture results go to the inherited mPictureProcess after the base class sees them.
		mPictureProcess.onProcessResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		// 响应resume
		JsUtil.exeAppForeground(webView);
		// The fragment registers for back presses only when it is not hidden.
		if (!isHidden()) {
			BackManager.setBackListener(this);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// 响应pause
		BackManager.setBackListener(null);
		// The page is told it is in the background only after the base class has paused.
		super.onPause();
		JsUtil.exeAppBackground(webView);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		BackManager.setBackListener(hidden ? null : this);
	}

	@Override
	public boolean onBackPressed() {
		//响应原生返回事件
		JsUtil.exeWinNativeCourseBack(webView);
		// Result is true only when the inherited inmain is false.
		return !inmain;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
