/*
 * Hosts the account-deactivation web page in a WebView, with a native header whose back button and
 * title depend on the device layout. The page URL comes from the fragment arguments. The page
 * talks to native code through JavaScript bridge methods: closing, token error, completion of
 * deactivation and slider captcha requests. A captcha request stores the page's callback name and
 * opens the slider, and onActivityResult returns the slider result to that callback once. While
 * resumed and visible, the fragment holds the static back listener slot on
 * FragmentContainerActivity, and the page decides whether back closes the activity.
 */
package com.briretix.student.lib.login.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.base.event.SyncEvent;
import cn.briretix.yxt.base.global.FragmentContainerActivity;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.system.DeviceUtil;
import cn.briretix.yxt.web.js.JsUtil;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.briretix.student.lib.R;
import com.briretix.student.lib.login.SliderValidata;
import com.briretix.student.lib.mine.BackInter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class UnregisterFragment extends BaseWebViewFragment implements FragmentContainerActivity.BackListener {

    private static final String TAG = "UnregisterFragment";

    /**
     * Key of the fragment argument carrying the page URL; without it mUrl stays null.
     */
    public static final String UNREGISTER_URL = "unregister_url"; // 注销账号页面相应的url

    private String mUrl;

    private SliderValidata mSlider;

    private String mSliderCb; // 滑动验证码回调
    private RelativeLayout mBackRoot;//返回按钮
    private TextView mTitle;//页面标题

    /**
     * Called by the header back button; null when the no-argument constructor was used, and then
     * the button does nothing.
     */
    private BackInter mBackInter;

    /**
     * No-argument constructor so the system can recreate the fragment; an instance made this way
     * has no mBackInter.
     */
    public UnregisterFragment() {
    }


    /**
     * Lint is silenced for this non-default constructor; a fragment recreated by the system goes
     * through the no-argument one, so this listener is not there after recreation.
     */
    @SuppressLint("ValidFragment")
    public UnregisterFragment(BackInter mBackInter) {
        this.mBackInter = mBackInter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YXTLog.i(TAG, "onCreateView");
        boolean isPad = DeviceUtil.isPad();
        // Pad and phone inflate different layouts; initViews null-checks the header views so that
        // either layout works.
        View view = inflater.inflate(isPad ? R.layout.fragment_unregister_pad : R.layout.fragment_unregister_phone, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUrl = bundle.getString(UNREGISTER_URL);
        }
        mSlider = new SliderValidata();
        initViews(view);
        initWebView(view);
        return view;
    }

    @Override
    public void initViews(View mainView) {
        mBackRoot = mainView.findViewById(R.id.rlBack);
        mTitle = mainView.findViewById(R.id.headerTitle);
        if (mBackRoot != null) {
            mBackRoot.setOnClickListener((View v) -> {
                if (mBackInter != null)
                    mBackInter.back();
            });
        }
        if (mTitle != null) {
            // The title text is set in code from a string resource.
            mTitle.setText(getString(R.string.deactivate));
        }
    }

    private void initWebView(View view) {
        RelativeLayout parentLayout = view.findViewById(R.id.root);
        // The fragment itself is passed as the bridge target for the page's JavaScript calls.
        webView = WebViewWrapper.create(getActivity(), parentLayout, this, mUrl);
    }


    //关闭当前webview页面
    @JavascriptInterface
    @Override
    public void navigationBack(String json) {
        YXTLog.i(TAG, "navigationBack" + json);
        getActivity().finish();
    }

    @JavascriptInterface
    @Override
    public void tokenError(String json) {
        YXTLog.i(TAG, "tokenError" + json);
        // Only sends a broadcast with the action "token error no tip"; handling is left to its
        // receivers.
        mContext.sendBroadcast(new Intent("token error no tip"));
    }

    @JavascriptInterface
    public void unregisterCompleted(String json) {
        YXTLog.i(TAG, "unregisterCompleted" + json);

        // The success event is posted whatever the json contains; the json is only logged.
        EventBus.getDefault().post(SyncEvent.UNREGISTER_SUCCESS);
        // On a pad the activity stays open after deactivation; on a phone it is closed.
        if (!DeviceUtil.isPad()) {
            getActivity().finish();
        }
    }


    @JavascriptInterface
    public void startGraphCaptch(String json) {

        YXTLog.i(TAG, "startGraphCaptch: " + json);

        try {
            JSONArray array = new JSONArray(json);
            if (array.length() > 0) {
                // The first array element is the JavaScript callback name for the slider result.
                mSliderCb = array.getString(0);
            }
        } catch (JSONException e) {
            YXTLog.e(TAG, "JSON parsing exception. " + e);
        }

        // Started on the UI thread because bridge calls arrive on another thread; it runs even if
        // the json failed to parse.
        getActivity().runOnUiThread(() -> mSlider.startSliderFragment(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YXTLog.i(TAG, "onActivityResult: " + requestCode + "," + resultCode);
        if (Activity.RESULT_OK == resultCode) {
            if (data == null) {
                return;
            }
            String slideData = mSlider.getSlideData(requestCode, data);
            if (!TextUtils.isEmpty(slideData) && !TextUtils.isEmpty(mSliderCb)) {
                JsUtil.exeWinRecordCallback(webView, mSliderCb, slideData);
                // Cleared so the callback is invoked at most once per captcha request.
                mSliderCb = "";
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before super tears down the view hierarchy.
        webView.destroy();
        YXTLog.i(TAG, "onDestroyView");
        super.onDestroyView();
    }


    @Override
    public boolean onBackPressed() {
        YXTLog.i(TAG, "onBackPressed");
        return backThroughPage(webView);
    }


    @Override
    public void onResume() {
        super.onResume();
        YXTLog.i(TAG, "onResume");
        JsUtil.exeAppForeground(webView);
        // Claims the static back slot while resumed; onPause releases it before the fragment goes
        // to the background.
        FragmentContainerActivity.myListener = this;
    }

    @Override
    public void onPause() {
        YXTLog.i(TAG, "onPause");
        FragmentContainerActivity.myListener = null;
        JsUtil.exeAppBackground(webView);
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        YXTLog.i(TAG, "onHiddenChanged:" + hidden);
        // A hidden fragment releases the slot, and a shown one takes it back.
        FragmentContainerActivity.myListener = hidden ? null : this;
    }


}
