/*
 * Hosts the teacher-share page in a WebView, loading the URL from SingleUrlGetter and exposing
 * JavaScript callbacks that close the page or report a token error. While resumed and visible, the
 * fragment registers itself as FragmentContainerActivity's back listener, and also with
 * BackManager on pads. It clears those registrations when paused or hidden, so only the visible
 * page intercepts back. Resume and pause are forwarded to the page as foreground and background
 * notices, and the WebView is destroyed with the view.
 */
package com.briretix.student.lib.mine.teachershare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import cn.briretix.yxt.base.base.BackManager;
import cn.briretix.yxt.base.base.SinglePageFragment;
import cn.briretix.yxt.base.global.FragmentContainerActivity;
import cn.briretix.yxt.util.system.DeviceUtil;
import cn.briretix.yxt.web.js.JsUtil;
import cn.briretix.yxt.web.url.SingleUrlGetter;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.briretix.student.lib.R;

public class STeacherShareFragment extends SinglePageFragment implements FragmentContainerActivity.BackListener, BackManager.BackListener {

    private static final String TAG = STeacherShareFragment.class.getName();
    Context mContext;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.test_reporter_paper, container, false);
        mRoot = view.findViewById(R.id.reporter);
        mContext = getActivity();
        initWebView(view);

        return view;
    }

    public void initWebView(View view) {
        String url = SingleUrlGetter.teacherShare(mContext);
        RelativeLayout root  = view.findViewById(R.id.reporter);
        // Passing this fragment lets the page call the @JavascriptInterface methods below.
        webView = WebViewWrapper.create(getActivity(), root, this,url);

    }

    @Override
    @JavascriptInterface
    public void navigationBack(String platformMsg) {
        // Always closes the whole activity, whatever platformMsg contains.
        getActivity().finish();
    }

    @Override
    @JavascriptInterface
    public void tokenError(String message){
        // Sends a broadcast with this action string for any receiver registered for it. The
        // message text itself is not forwarded.
        mContext.sendBroadcast(new Intent("token error no tip"));
    }

    @Override
    public void onDestroyView() {
        webView.destroy();
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        return backThroughPage(webView);
    }

    @Override
    public void onResume() {
        // The page is told it is in the foreground before the listeners are registered and the
        // superclass resumes.
        JsUtil.exeAppForeground(webView);
        //将返回响应事件分发到自己处理
        FragmentContainerActivity.myListener = this;
        if (DeviceUtil.isPad()) {
            BackManager.setBackListener(this);
        }
        super.onResume();

    }

    @Override
    public void onPause() {
        //将返回响应事件分发给activity处理
        FragmentContainerActivity.myListener = null;
        if (DeviceUtil.isPad()) {
            BackManager.setBackListener(null);
        }
        super.onPause();
        // The background notice is sent after the superclass pause, unlike resume, which notifies
        // first.
        JsUtil.exeAppBackground(webView);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden fragments give up back handling so that a visible sibling or the activity
        // receives it instead.
        FragmentContainerActivity.myListener = hidden ? null : this;
        if (DeviceUtil.isPad()) {
            BackManager.setBackListener(hidden ? null : this);
        }
    }

}
