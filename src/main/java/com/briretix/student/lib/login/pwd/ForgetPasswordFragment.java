/*
 * Hosts the forgot-password web page and links it to native slider verification, back handling and
 * token errors. The page calls startGraphCaptch with a JSON array whose first element names a
 * script callback. The fragment stores that name and opens the slider, and onActivityResult hands
 * the slider result to that callback. While resumed and visible, the fragment registers as
 * FragmentContainerActivity's static back listener, so back presses are offered to the page first.
 */
package com.briretix.student.lib.login.pwd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.base.global.FragmentContainerActivity;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.web.js.JsUtil;
import cn.briretix.yxt.web.url.SingleUrlGetter;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.briretix.student.lib.R;
import com.briretix.student.lib.login.SliderValidata;

import org.json.JSONArray;
import org.json.JSONException;

public class ForgetPasswordFragment extends BaseWebViewFragment implements FragmentContainerActivity.BackListener {

    private static final String TAG = "ForgetPasswordFragment";

    /**
     * Created in onCreate, before any view exists, so it is ready when the page calls
     * startGraphCaptch.
     */
    SliderValidata mSlider;

    WebViewWrapper webView;
    /**
     * Callback name for the current slider request; it is cleared after one delivery so a result
     * reaches it only once.
     */
    private String sliderCb;

    Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlider = new SliderValidata();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.test_reporter_paper
                , container, false);
        // Kept for initWebView and for the broadcast in tokenError.
        mContext = getActivity();
        initWebView(view);
        return view;
    }

    public void initWebView(View view) {
        String url = SingleUrlGetter.forgetPassword(mContext);
        RelativeLayout reporter_paper = view.findViewById(R.id.reporter);
        webView = WebViewWrapper.create(getActivity(), reporter_paper, this, url);
    }

    @JavascriptInterface
    public void startGraphCaptch(String info) {
        YXTLog.d(TAG, "startGraphCaptch===>"+info);
        try {
            JSONArray array = new JSONArray(info);
            // Only the first element is used: ["cbName", …] stores "cbName". On a parse error
            // sliderCb keeps its previous value and the slider still opens.
            sliderCb = array.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // JavascriptInterface methods run off the UI thread, so opening the slider is posted to
        // the UI thread.
        getActivity().runOnUiThread(() -> mSlider.startSliderFragment(ForgetPasswordFragment.this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String slideData = mSlider.getSlideData(requestCode, data);
            // Data goes back only when the result is OK and both the slide data and the callback
            // name are non-empty.
            if (!TextUtils.isEmpty(slideData) && !TextUtils.isEmpty(sliderCb)) {
                JsUtil.exeWinRecordCallback(webView, sliderCb, slideData);
                sliderCb = "";
            }
        }
    }

    @JavascriptInterface
    @Override
    public void navigationBack(String strParameters) {
        getActivity().finish();
    }

    @JavascriptInterface
    @Override
    public void tokenError(String strParameters) {
        // This is a context-wide broadcast with this action string, not a local one.
        mContext.sendBroadcast(new Intent("token error no tip"));
    }

    @Override
    public void onDestroyView() {
        //内存泄漏处理
        webView.destroy();
        // The wrapper is destroyed before super.onDestroyView, while the fragment still holds it.
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        return backThroughPage(webView);
    }

    @Override
    public void onResume() {
        //通知页面回到前台
        JsUtil.exeAppForeground(webView);
        // myListener is a single static slot; setting it here and clearing it in onPause and when
        // hidden keeps back presses for the visible fragment only.
        FragmentContainerActivity.myListener = this;
        super.onResume();
    }

    @Override
    public void onPause() {
        FragmentContainerActivity.myListener = null;
        super.onPause();
        //通知页面进入后台
        JsUtil.exeAppBackground(webView);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentContainerActivity.myListener = hidden ? null : this;
    }
}
