/*
 * Loads a privacy page into a web view. The URL is the OEM server base from BriretixProp with
 * "/app/privacy.html" appended, and it is logged before loading.
 */
package com.briretix.student.lib.mine.settings.privacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.briretix.student.lib.R;
import com.briretix.util.BriretixProp;

public class PrivacyFragment extends BaseWebViewFragment {
    private static final String TAG = PrivacyFragment.class.getName();

    @Override
    public String getName() {
        // Returns a fixed Chinese display name for this fragment.
        return "隐私";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_privacy, container, false);

        FrameLayout webview = (FrameLayout) root.findViewById(R.id.activity_main);
        webView = new WebViewWrapper(getActivity());
        webView.attachTo(webview);
        webView.setProperty();
        webView.setJavaScriptEnabled(true);

        // Unlike the pad privacy screen, there is no metadata or language check here: the URL
        // always comes from the OEM server property.
        String url = BriretixProp.getOem_server() + "/app/privacy.html";
        YXTLog.d(TAG, "privacy url:" + url);

        webView.loadUrl(url);
        return root;
    }
}
