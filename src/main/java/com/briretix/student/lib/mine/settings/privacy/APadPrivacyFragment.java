/*
 * Shows the app's privacy policy in an embedded web view on a page with a back button. When the
 * fragment's view is created, getAppInfo reads an optional policy URL from the application's
 * manifest metadata. initView then either uses that URL or builds one from the website domain, the
 * current language and the OEM property. The back button only notifies the BackInter passed to the
 * one-argument constructor.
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
import cn.briretix.yxt.util.system.LanguageUtil;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.briretix.student.lib.MainApplication;
import com.briretix.student.lib.R;
import com.briretix.student.lib.mine.BackInter;
import com.briretix.util.BriretixProp;

public class APadPrivacyFragment extends BaseWebViewFragment implements View.OnClickListener {
    private static final String TAG = APadPrivacyFragment.class.getName();

    private RelativeLayout rlBack;
    private BackInter backInter;
    /**
     * Filled by getAppInfo from the PRIVACY_URL metadata entry; when non-empty it wins over every
     * built-in URL choice in initView.
     */
    private String mPrivacyPolicyUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YXTLog.d(TAG, "onCreateView: before SPhoneLiveClassFragment");
        View root = inflater.inflate(R.layout.pad_personalcenter_privacy, container, false);
        mContext = getActivity();
        // getAppInfo must run before initView, which reads mPrivacyPolicyUrl, and mContext is set
        // first because initView's language lookup uses it.
        getAppInfo();
        initView(root);
        return root;
    }

    private void initView(View root) {
        rlBack = (RelativeLayout) root.findViewById(R.id.rlBack);
        rlBack.setOnClickListener(this);
        ((TextView) root.findViewById(R.id.headerTitle)).setText(R.string.priacy_title);
        FrameLayout webview = (FrameLayout) root.findViewById(R.id.webview);

        String env = EnvUtil.getWebsiteDomain();
        String url = "";
        // The language only picks between two page_id queries on the website domain; the OEM
        // checks below can then replace that URL, and OEMs not matched keep it.
        if(TextUtils.isEmpty(mPrivacyPolicyUrl)){
            String current = LanguageUtil.getCurrentLanguage(mContext);
            if (TextUtils.equals("en", current))
                url = env + "?page_id=4244";
            else url = env + "?page_id=4004";

            // The "briretix" and "ai" OEMs get fixed static pages whatever the language; "hx" gets
            // a hash route, e.g. language "en" gives domain +
            // "#/privacy?noTitle=0&noheader=1&lang=en", and any other language gives lang=zh.
            if(TextUtils.equals("briretix", BriretixProp.getOem())){
                url = "https://static.vendor.example/static/privacyPolicy/default_privacy_zh.html";
            }else if(TextUtils.equals("ai", BriretixProp.getOem())){
                url = "https://static.vendor.example/static/privacyPolicy/ai_privacy_zh.html";
            }else if (TextUtils.equals("hx", BriretixProp.getOem())) {
                if (TextUtils.equals(current, "en"))
                    url = env + "#/privacy?noTitle=0&noheader=1&lang=" + "en";
                else url = env + "#/privacy?noTitle=0&noheader=1&lang=" + "zh";
            }
        }else{
            url = mPrivacyPolicyUrl;
        }

        YXTLog.d(TAG, "Privacy url：" + url);
        webView = new WebViewWrapper(getActivity());
        webView.attachTo(webview);
        webView.setProperty();
        webView.setJavaScriptEnabled(true);

        // Consuming the long press and turning off long-clickable keeps the web view from showing
        // its long-press selection or context behaviour.
        webView.getView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        webView.getView().setLongClickable(false);

        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With the no-argument constructor backInter stays null, so the back button does nothing.
        if (id == R.id.rlBack) {
            if (backInter != null)
                backInter.back();
        }
    }

    public APadPrivacyFragment() {
    }

    public APadPrivacyFragment(BackInter backInter) {
        this.backInter = backInter;
    }

    private void getAppInfo(){
        ApplicationInfo appInfo = null;
        try {
            appInfo = MainApplication.getApplication().getPackageManager()
                    .getApplicationInfo(MainApplication.getApplication().getPackageName(), PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            YXTLog.e(TAG, "Get appliction infomation failed. " + e);
        }

        mPrivacyPolicyUrl = appInfo.metaData.getString("PRIVACY_URL");
        if(!TextUtils.isEmpty(mPrivacyPolicyUrl))
            mPrivacyPolicyUrl = mPrivacyPolicyUrl.replace("|", "/");

        YXTLog.i(TAG, "Privacy URL: " + mPrivacyPolicyUrl);
    }
}
