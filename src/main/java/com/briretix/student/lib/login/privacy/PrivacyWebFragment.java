/*
 * Shows a web page in a fragment and lets that page close the host activity. onCreateView builds a
 * WebViewWrapper in the layout's frame and enables JavaScript. It exposes this fragment to the
 * page as "briretix" and loads the URL from the arguments; the page ends by calling complete.
 */
package com.briretix.student.lib.login.privacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.briretix.student.lib.R;

public class PrivacyWebFragment extends BaseWebViewFragment {

    /**
     * Argument key for the page URL read in onCreateView; the header name comes from the separate
     * "title" argument.
     */
    public static String EXTRA_URL = "url";

    @Override
    public String getName() {
        return getArguments().getString("title");
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy, container, false);
        FrameLayout frameLayout = view.findViewById(R.id.activity_main);
        webView = new WebViewWrapper(getActivity());
        webView.attachTo(frameLayout);
        webView.setProperty();
        webView.setJavaScriptEnabled(true);
        // The page reaches complete as briretix.complete(...); this only works because JavaScript was
        // enabled just above.
        webView.addJavascriptInterface(this, "briretix");
        String url = getArguments().getString(EXTRA_URL);
        webView.loadUrl(url);
        return view;
    }

    @JavascriptInterface
    public void complete(String data) {
        // The data argument is ignored; any call finishes the whole host activity, not only this
        // fragment.
        getActivity().finish();
    }
}
