/*
 * Shows the user agreement in an embedded web view under a titled header with a back button.
 * onCreateView sets up the header first, then initData reads an optional AGREEMENT_URL from the
 * manifest metadata through getAppInfo. initData picks the page to load, attaches a WebViewWrapper
 * to the web_view container and loads the page. A back click is forwarded to the BackInter given
 * to the constructor, if any.
 */
package com.briretix.student.lib.mine.settings.privacy;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.http.util.EnvUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.web.url.SingleUrlGetter;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.briretix.student.lib.MainApplication;
import com.briretix.student.lib.R;
import com.briretix.student.lib.mine.BackInter;
import com.briretix.util.BriretixProp;

public class PadUserProtocolFragment extends BaseWebViewFragment implements View.OnClickListener {
    private static final String TAG = PadUserProtocolFragment.class.getSimpleName();

    private BackInter mBackListener;
    private RelativeLayout mBack;
    private TextView mTitle;

    /**
     * Set by getAppInfo; a non-empty value is loaded as is and skips the OEM-based choice.
     */
    private String mUserPolicyUrl;

    public PadUserProtocolFragment() {

    }

    public PadUserProtocolFragment(BackInter backInter) {
        this.mBackListener = backInter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pad_user_protocol, container, false);
        initView(root);
        // initData calls getAppInfo itself, so the metadata URL is read on every view creation
        // before the URL is chosen.
        initData(root);
        return root;
    }

    private void initView(View root) {
        mBack = root.findViewById(R.id.rlBack);
        mTitle = root.findViewById(R.id.headerTitle);

        mTitle.setText(R.string.user_privacy_name);
        mBack.setOnClickListener(this);
    }

    private void initData(View root){
        getAppInfo();
        String url = "";
        // The OEM property decides the fallback: "briretix" and "ai" load fixed static pages, and
        // "hx" and every other OEM build a page URL from the website domain.
        if(TextUtils.isEmpty(mUserPolicyUrl)){
            if(TextUtils.equals(BriretixProp.getOem(), "briretix")){
                url = "https://static.vendor.example/static/privacyPolicy/default_user.html";
            }else if(TextUtils.equals(BriretixProp.getOem(), "ai")){
                url = "https://static.vendor.example/static/privacyPolicy/ai_user.html";
            }else if (TextUtils.equals(BriretixProp.getOem(), "hx")) {
                // For "hx" the path is a hash route on the website domain; the ordering of tests
                // means this branch is reached only when the OEM is neither "briretix" nor "ai".
                url = SingleUrlGetter.Builder().getWebPageUrl(EnvUtil.getWebsiteDomain(), "#/userAgreement?noTitle=0&noheader=1").toString();
            } else {
                // Any OEM not matched above gets the domain page chosen by the page_id query.
                url = SingleUrlGetter.Builder().getWebPageUrl(EnvUtil.getWebsiteDomain(), "page_id=4077").toString();
            }
        }else{
            url = mUserPolicyUrl;
        }

        YXTLog.i(TAG, "User agreement url: " + url);
        FrameLayout webview = (FrameLayout) root.findViewById(R.id.web_view);
        webView = new WebViewWrapper(getActivity());
        webView.attachTo(webview);
        webView.setProperty();
        webView.setJavaScriptEnabled(true);

        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Nothing happens if the fragment was built with the no-argument constructor, since
        // mBackListener is then null.
        if (id == R.id.rlBack) {
            if (mBackListener != null)
                mBackListener.back();
        }
    }

    private void getAppInfo(){
        ApplicationInfo appInfo = null;
        try {
            appInfo = MainApplication.getApplication().getPackageManager()
                    .getApplicationInfo(MainApplication.getApplication().getPackageName(), PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            YXTLog.e(TAG, "Get appliction infomation failed. " + e);
        }

        mUserPolicyUrl = appInfo.metaData.getString("AGREEMENT_URL");
        if(!TextUtils.isEmpty(mUserPolicyUrl))
            mUserPolicyUrl = mUserPolicyUrl.replace("|", "/");

        YXTLog.i(TAG, "User URL: " + mUserPolicyUrl);
    }
}
