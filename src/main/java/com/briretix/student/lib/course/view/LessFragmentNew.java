/*
 * Shows a lesson page in a web view and builds it fresh on every onCreateView instead of caching
 * the view. onCreateView sets up the context, picture helper, handler, keyboard measurement and
 * receiver, and then initWebView loads the URL into the less_layout_new container. The fragment
 * holds the study-center back slot while it is resumed and visible, and it forwards back presses
 * to the page.
 */
package com.briretix.student.lib.course.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.briretix.yxt.base.RecordJavaScriptInterface;
import cn.briretix.yxt.base.base.BackManager;
import cn.briretix.yxt.base.base.SinglePageFragment;
import cn.briretix.yxt.homework.ZyFragmentNew;
import cn.briretix.yxt.util.system.DeviceUtil;
import cn.briretix.yxt.web.js.JsUtil;
import cn.briretix.yxt.web.url.SingleUrlGetter;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.briretix.student.lib.R;

import net.evtatec.image.picturelib.PictureProcess;

public class LessFragmentNew extends ZyFragmentNew implements BackManager.BackListener {
    private static final String TAG = LessFragmentNew.class.getName();
    RelativeLayout view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.less_fragment_new_layout, container, false);
        mRoot = (RelativeLayout) view.findViewById(R.id.less_layout_new);
        // mContext is assigned here before initWebView reads it to build the URL, so this order
        // must be kept.
        mContext = getActivity();
        mPictureProcess = new PictureProcess(this);
        // Tablets get orientation 6, the same value CourseFragmentPad uses; other devices get 1.
        if (DeviceUtil.isPad()) {
            mPictureProcess.setOrientation(6);
        } else {
            mPictureProcess.setOrientation(1);
        }
        mBaseHandler = new SinglePageFragment.WeakHandler(this);
        getKeyBoardHeight();
        initReceiver();
        initWebView(view);
        return view;
    }

    @Override
    public String getName() {
        return "课程";
    }

    public void initWebView(View view) {
        // Unlike CourseFragmentPad, the back button defaults to true, both when there are no
        // arguments and when the key is missing.
        boolean backbutton = true;
        if (getArguments() != null) {
            backbutton = getArguments().getBoolean("state_back_button", true);
        }
        String url = SingleUrlGetter.lessFragmentNew(mContext, backbutton);
        // The same less_layout_new container that onCreateView stores in mRoot also hosts the web
        // view.
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.less_layout_new);
        webView = WebViewWrapper.create(getActivity(), relativeLayout, this, url);
        mRecordJavaScriptInterface = new RecordJavaScriptInterface(getContext(), webView);
    }

    @Override
    public void onResume() {
        JsUtil.exeAppForeground(webView);
        if (!isHidden()) {
            BackManager.setStudyCenterBackListener(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        BackManager.setStudyCenterBackListener(null);
        super.onPause();
        JsUtil.exeAppBackground(webView);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Clearing the listener while hidden keeps back presses away from this page; becoming
        // visible registers it again.
        BackManager.setStudyCenterBackListener(hidden ? null : this);
    }

    @Override
    public boolean onBackPressed() {
        // The page handles the back press; true is returned only while inmain is false.
        JsUtil.exeWinNativeBack(webView);
        return !inmain;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPictureProcess.onProcessResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
