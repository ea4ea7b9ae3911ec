package cn.briretix.yxt.base.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import cn.briretix.yxt.base.R;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

/**
 * Base of the pad's single-page web screens: the root is inflated into view once and the web page
 * built in init(). Used as it is, it shows the page of its "url" argument (the scan-to-login page
 * of WebActivity), and the page reports its header through showTitle to a host that is a
 * WebInteract.
 */
public class WebFragmentPad extends SinglePageFragment {

    /** A host whose header follows the page. */
    public interface WebInteract {
        void showTitle(String titleForm);
    }

    protected View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_empty, container, false);
            init();
        }
        mRoot = view.findViewById(R.id.activity_main);
        return view;
    }

    protected void init() {
        if (webView != null) {
            return;
        }
        String url = getArguments() == null ? null : getArguments().getString("url");
        webView = WebViewWrapper.create(getActivity(), (ViewGroup) view, this, url);
    }

    @JavascriptInterface
    public void showTitle(String titleForm) {
        if (getActivity() instanceof WebInteract) {
            WebInteract host = (WebInteract) getActivity();
            getActivity().runOnUiThread(() -> host.showTitle(titleForm));
        }
    }
}
