/*
 * Full-screen, title-less screen that loads the URL passed under PHONE_TEST_REPORTER_URL into a
 * WebViewWrapper placed inside the bb_writing layout. Its JavascriptInterface methods let the page
 * close the screen or send a token-error broadcast.
 */
package com.briretix.student.lib.clazz.exam;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import cn.briretix.yxt.base.base.BaseWebViewActivity;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.briretix.student.lib.R;

public class TExamReporterActivityWeb extends BaseWebViewActivity {
    private static final String TAG = "com.briretix.student.lib.clazz.exam.TExamReporterActivityWeb";

    private WebViewWrapper webView;

    public  static final String PHONE_TEST_REPORTER_URL = "phone_test_reporter_url";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView, otherwise Android throws when
        // the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.blackboard_writing);
        String url = getIntent().getStringExtra(PHONE_TEST_REPORTER_URL);
        RelativeLayout relativeLayout = findViewById(R.id.bb_writing);
        webView = WebViewWrapper.create(this, relativeLayout , this, url);
    }

    @JavascriptInterface
    public void navigationBack(String url) {
        finish();
    }

    @JavascriptInterface
    public void tokenError(String str) {
        // Sends a broadcast with the action "token error no tip"; the string from the page is not
        // used.
        Intent intent = new Intent("token error no tip");
        sendBroadcast(intent);
    }
}
