/*
 * Shows a web page inside the fragment's layout through a WebViewWrapper, loading a URL built from
 * the hosting activity. JavaScript calls either close the hosting activity or broadcast a token
 * error, and the wrapper is destroyed together with the fragment's view.
 */
package com.briretix.student.lib.mine.weekpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.web.url.SingleUrlGetter;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.briretix.student.lib.R;

public class WeekPaperFragment extends BaseWebViewFragment {
    private static final String TAG = "com.briretix.student.lib.mine.weekpaper.WeekPaperFragment";
    WebViewWrapper webView;
    Context mContext;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.week_paper_layout, container, false);
        // This must be set before initWebView, because the URL getter and the token broadcast both
        // use it.
        mContext = getActivity();
        initWebView(view);
        return view;
    }

    public void initWebView(View view) {
        String url = SingleUrlGetter.weekPaper(mContext);
        RelativeLayout weekPaper = (RelativeLayout) view.findViewById(R.id.week_paper);
        webView = WebViewWrapper.create(getActivity(), weekPaper, this, url);
    }

    @Override
    @JavascriptInterface
    public void navigationBack(String json) {
        // The whole hosting activity is finished, not just this fragment.
        getActivity().finish();
    }

    @Override
    @JavascriptInterface
    public void tokenError(String json) {
        // The intent action string must match whatever receiver handles token errors; it is sent
        // through the activity context captured in onCreateView.
        mContext.sendBroadcast(new Intent("token error no tip"));
    }

    @Override
    public void onDestroyView() {
        // The web view is released before the base class tears down the view hierarchy.
        webView.destroy();
        super.onDestroyView();
    }
}
