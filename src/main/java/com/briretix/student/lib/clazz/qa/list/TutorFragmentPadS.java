/*
 * Hosts a web page inside a pad fragment and connects it to native navigation. The view and
 * WebView are created once and reused when the fragment's view is requested again. On resume the
 * fragment takes over back handling and tells the page to refresh and that the app is in the
 * foreground; on pause it reports background. The page can ask to hide or show the main navigation
 * bar and can report a token error, and both are relayed as broadcasts. A back press is first
 * offered to the page.
 */
package com.briretix.student.lib.clazz.qa.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import cn.briretix.yxt.base.RecordJavaScriptInterface;
import cn.briretix.yxt.base.base.BackManager;
import cn.briretix.yxt.base.base.WebFragmentPad;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.web.js.JsUtil;
import cn.briretix.yxt.web.url.SingleUrlGetter;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.briretix.student.lib.R;

import org.json.JSONArray;
import org.json.JSONException;

public class TutorFragmentPadS extends WebFragmentPad implements BackManager.BackListener {
    private static final String TAG = TutorFragmentPadS.class.getCanonicalName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void init() {
        // Returns early so a repeated call keeps the existing WebView instead of creating a second
        // one.
        if (webView != null) {
            return;
        }
        String url = SingleUrlGetter.tutorFragment(mContext);
        webView = WebViewWrapper.create(getActivity(), (ViewGroup) view,  this, url);

        mRecordJavaScriptInterface = new RecordJavaScriptInterface(getContext(), webView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 覆盖掉BackManager的StudyCenterBackListener
        if (!isHidden()) {
            BackManager.setBackListener(this);
        }
        // Passes the quoted 'refreshQA' literal to the page's record callback, so the page
        // refreshes each time the fragment resumes.
        JsUtil.exeRecordCallback(webView, "'refreshQA'");
        JsUtil.exeAppForeground(webView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and returned again later, so the WebView inside it
        // is reused rather than rebuilt.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_empty, container, false);
            init();
        }
        mRoot = view.findViewById(R.id.activity_main);
        return view;
    }




    @Override
    @JavascriptInterface
    public void requireFullscreen(String params) {// 隐藏、显示顶部导航栏
        YXTLog.d(TAG, "requireFullscreen, params:" + params);

        try {
            // The params arrive as a JSON array whose first element is a boolean: true hides the
            // main navigation bar and false shows it, through a broadcast with the matching
            // action.
            JSONArray args = new JSONArray(params);
            boolean isHide = (boolean) args.get(0);
            Intent intent = new Intent();
            if (isHide) {
                intent.setAction("main na hide");
            } else {
                intent.setAction("main na show");
            }
            getActivity().sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    @Override
    public void tokenError(String tag) {
        getActivity().sendBroadcast(new Intent("token error no tip"));
    }

    @Override
    public void onPause() {
        BackManager.setBackListener(null);
        super.onPause();
        JsUtil.exeAppBackground(webView);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden fragment gives up the back listener; showing it again takes the listener back.
        if (hidden) {
            BackManager.setBackListener(null);
        } else {
            BackManager.setBackListener(this);//fragment 返回处理
        }
    }


    @Override
    public boolean onBackPressed() {
        if (webView != null) {
            // The page's nativeBack result arrives as a string, and anything other than "true"
            // sends the task to the background. The method returns true before the page answers,
            // so while a WebView exists every press counts as handled.
            webView.evaluateJavascript("window.nativeBack();", result -> {
                if (!result.equals("true")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().moveTaskToBack(true);
                        }
                    });
                }
            });
            return true;
        }
        return false;
    }
}
