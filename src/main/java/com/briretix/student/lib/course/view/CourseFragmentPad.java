/*
 * Hosts a course page inside a web view and ties it to the fragment lifecycle and the back-key
 * dispatcher. onCreateView inflates an empty layout once. init then builds the page URL from the
 * fragment arguments, creates the web view inside that layout, and attaches the JavaScript,
 * picture and handler helpers kept in the ZyFragmentNew base. Resume and pause tell the page it
 * moved to the foreground or background, and back presses are handed to the page before this
 * fragment answers.
 */
package com.briretix.student.lib.course.view;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import cn.briretix.yxt.base.RecordJavaScriptInterface;
import cn.briretix.yxt.base.base.BackManager;
import cn.briretix.yxt.base.base.SinglePageFragment;
import cn.briretix.yxt.homework.ZyFragmentNew;
import cn.briretix.yxt.web.js.JsUtil;
import cn.briretix.yxt.web.url.SingleUrlGetter;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.briretix.student.lib.R;

import net.evtatec.image.picturelib.PictureProcess;

public class CourseFragmentPad extends ZyFragmentNew implements BackManager.BackListener {
    private static final String TAG = CourseFragmentPad.class.getName();
    /**
     * Kept across view recreation so the web view and its page survive; onCreateView builds it
     * only while it is still null.
     */
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Without arguments the back button stays off and the title is empty, but a bundle lacking
     * "page_title" yields a null title. The web view must exist before the
     * RecordJavaScriptInterface is built, because that object is constructed around it.
     */
    public void init() {
        boolean backbutton = false;
        String title = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            backbutton = bundle.getBoolean("state_back_button");
            title = bundle.getString("page_title");
        }
        String url = SingleUrlGetter.courseFragment(mContext, backbutton, title);
        webView = WebViewWrapper.create(getActivity(), (ViewGroup) view, this, url);
        mRecordJavaScriptInterface = new RecordJavaScriptInterface(getContext(), webView);
        mPictureProcess = new PictureProcess(this);
        mPictureProcess.setOrientation(6);
        mBaseHandler = new SinglePageFragment.WeakHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_empty, container, false);
            init();
            initReceiver();
        }
        mRoot = (RelativeLayout) view.findViewById(R.id.activity_main);
        getKeyBoardHeight();
        return view;
    }

    @Override
    public String getName() {
        return "课程";
    }

    @Override
    @JavascriptInterface
    public void tokenError(String data) {
        // Called from page JavaScript; the data argument is ignored and only the "token error no
        // tip" broadcast is sent.
        getActivity().sendBroadcast(new Intent("token error no tip"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPictureProcess.onProcessResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        JsUtil.exeAppForeground(webView);
        if (!isHidden()) {
            BackManager.setBackListener(this);
        }
        super.onResume();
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
        BackManager.setBackListener(hidden ? null : this);
    }

    @Override
    public boolean onBackPressed() {
        // The page is told about the back press first; the method returns true only while inmain
        // is false.
        JsUtil.exeWinNativeCourseBack(webView);
        return !inmain;
    }

    @Override
    public void onDestroyView() {
        // recv is unregistered only when it is non-null, and this happens before the base class
        // tears the view down.
        if (recv != null) {
            mContext.unregisterReceiver(recv);
        }

        super.onDestroyView();
    }

    BroadcastReceiver recv;


}
