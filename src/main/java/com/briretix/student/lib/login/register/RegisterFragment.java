/*
 * Hosts a registration web page in a WebView and lets the page drive native behaviour through
 * methods it calls from JavaScript. The page URL comes from the fragment arguments. The page can
 * close the activity, report a token error, hand back the new account's credentials, or ask for a
 * slider captcha. A captcha request stores the page's callback name and opens the slider screen,
 * and onActivityResult later passes the slider result back to that callback. Back presses reach
 * the fragment through a static listener slot on FragmentContainerActivity, which is filled only
 * while the fragment is resumed and visible.
 */
package com.briretix.student.lib.login.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.base.global.FragmentContainerActivity;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.web.js.JsUtil;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.briretix.student.lib.R;
import com.briretix.student.lib.login.SliderValidata;
import com.briretix.student.lib.model.event.RegisterEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BaseWebViewFragment implements FragmentContainerActivity.BackListener {

    private static final String TAG = "RegisterFragment";

    /**
     * Key of the fragment argument holding the page URL; if it is absent, mUrl stays null and that
     * null is passed to the WebView wrapper.
     */
    public static final String REGISTER_URL = "register_url"; // 注册页面相应的url

    private String mUrl;

    /**
     * Created in onCreateView, so the captcha methods rely on the view having been created.
     */
    private SliderValidata mSlider;

    private String mSliderCb; // 滑动验证码回调

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YXTLog.i(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_register, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mUrl = bundle.getString(REGISTER_URL);
        }
        mSlider = new SliderValidata();

        RelativeLayout parentLayout = view.findViewById(R.id.root);
        // The fragment is passed as the JavaScript bridge target, which is what makes the
        // @JavascriptInterface methods below callable from the page.
        webView = WebViewWrapper.create(getActivity(), parentLayout, this, mUrl);

        return view;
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
        // Only sends a broadcast with the action "token error no tip"; its receivers decide what
        // happens next.
        mContext.sendBroadcast(new Intent("token error no tip"));
    }

    @JavascriptInterface
    public void registerCompleted(String json) {
        // 参数中含有密码，不写入日志
        YXTLog.i(TAG, "registerCompleted");

        if (TextUtils.isEmpty(json))
            return;

        try {
            // Expects an array whose first element is an object, e.g.
            // [{"userName":"a","password":"b"}]; an empty string or [] returns without closing the
            // page.
            JSONArray array = new JSONArray(json);
            if (array.length() <= 0)
                return;

            JSONObject jsonObject = new JSONObject(array.get(0).toString());
            // getString throws if either key is missing, which lands in the catch and leaves the
            // activity open.
            String userName = jsonObject.getString(JsonKey.USER_NAME);
            String password = jsonObject.getString(JsonKey.PASSWORD);

            // 通知登录界面调用登录接口
            EventBus.getDefault().post(new RegisterEvent(userName, password));
            // The event is posted before finishing, so the login screen gets the credentials even
            // though this page closes.
            getActivity().finish();
        } catch (JSONException e) {
            YXTLog.e(TAG, "JSON parsing exception. " + e);
        }
    }

    private interface JsonKey {
        String USER_NAME = "userName";

        String PASSWORD = "password";
    }


    @JavascriptInterface
    public void startGraphCaptch(String json) {

        YXTLog.i(TAG, "startGraphCaptch: " + json);

        try {
            JSONArray array = new JSONArray(json);
            if (array.length() > 0) {
                // The first array element is the name of the JavaScript function that will receive
                // the slider result.
                mSliderCb = array.getString(0);
            }
        } catch (JSONException e) {
            YXTLog.e(TAG, "JSON parsing exception. " + e);
        }

        // Bridge methods run off the main thread, so the slider screen is started on the UI
        // thread; it starts even when parsing failed, and then mSliderCb keeps its previous value.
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
            // Only a RESULT_OK with data is forwarded; a cancelled or empty result leaves
            // mSliderCb set.
            String slideData = mSlider.getSlideData(requestCode, data);
            if (!TextUtils.isEmpty(slideData) && !TextUtils.isEmpty(mSliderCb)) {
                JsUtil.exeWinRecordCallback(webView, mSliderCb, slideData);
                // Clearing the name means each captcha request is answered at most once.
                mSliderCb = "";
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before the base class tears down the view.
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
        // Registering here and clearing in onPause keeps the static slot pointing only at a
        // resumed fragment.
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
        // A hidden fragment gives up the slot so back presses go elsewhere, and it takes the slot
        // back when shown.
        FragmentContainerActivity.myListener = hidden ? null : this;
    }


}
