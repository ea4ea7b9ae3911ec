/*
 * Hosts the pad-layout mall page inside a WebViewWrapper attached to an otherwise empty layout.
 * onCreateView runs init, which builds the mall URL from the fragment arguments, the inherited
 * teacherId and an optional raw query. It then waits for the wrapper's onCompleted callback to
 * attach, configure and load the web view. Once the page finishes loading, a pending productId is
 * handed to the page once through goToMarketProducts. Lifecycle callbacks tell the page when the
 * app goes to the foreground or background, and register this fragment with BackManager only while
 * it is resumed and not hidden, so back presses reach the page.
 */
package com.briretix.student.lib.market.pad;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.briretix.yxt.base.RecordJavaScriptInterface;
import cn.briretix.yxt.base.base.BackManager;
import cn.briretix.yxt.base.base.SinglePageFragment;
import cn.briretix.yxt.homework.ZyFragmentNew;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.web.js.JsUtil;
import cn.briretix.yxt.web.url.SingleUrlGetter;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.briretix.student.lib.R;

import net.evtatec.image.picturelib.PictureProcess;

public class SShopMarketFragmentPadWeb extends ZyFragmentNew implements BackManager.BackListener {
    private String initMallQuery;

    public SShopMarketFragmentPadWeb() {
    }

    public SShopMarketFragmentPadWeb(String id) {
        this.teacherId = id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads "state_back_button" (default false) and "page_title" from the arguments. With no
     * arguments the title stays an empty string, while arguments lacking the key give null; either
     * is passed to SingleUrlGetter.shopMarketFragment as it is.
     */
    protected void init(View view) {
        boolean backBtnState = false;
        String pageTitle = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            backBtnState = bundle.getBoolean("state_back_button", false);
            pageTitle = bundle.getString("page_title");
        }
        String url = SingleUrlGetter.shopMarketFragment(mContext, teacherId, backBtnState, pageTitle);
        // initMallQuery is only read here, so setInitMallQuery must be called before onCreateView
        // for the query to reach the URL; a null or empty query leaves the URL unchanged.
        if (!TextUtils.isEmpty(initMallQuery)) {
            url = SingleUrlGetter.appendRawQuery(url, initMallQuery);
        }
        webView = new WebViewWrapper(getActivity());
        // Copied into an effectively final local because url is reassigned above and the anonymous
        // listener can only capture final values.
        String pageUrl = url;
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                ((ViewGroup) view).addView(webView.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setProperty();
                webView.setWebContentsDebuggingEnabled((view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setJavaScriptEnabled(true);
                webView.addJavascriptInterface(SShopMarketFragmentPadWeb.this, "upimeNative_");
                webView.addJavascriptInterface(SShopMarketFragmentPadWeb.this, "p403");
                webView.loadUrl(pageUrl);
                YXTLog.d(TAG, "sshopmarket:url:" + pageUrl);
            }

            @Override
            public void onPageFinished() {
                super.onPageFinished();

                //若有productId，则延迟跳转到商品页
                if (!TextUtils.isEmpty(productId)) {
                    // productId is copied and then cleared before posting, so any later
                    // onPageFinished (after a reload or in-page navigation) does not jump to the
                    // same product again; the jump itself runs 200 ms after the finish callback.
                    final String finalDetailId = productId;
                    productId = null;
                    new Handler().postDelayed(() -> goToMarketProducts(finalDetailId), 200);
                }
            }
        });
        // Built once per view creation, bound to the wrapper created above; mPictureProcess
        // receives its results through onActivityResult below.
        mRecordJavaScriptInterface = new RecordJavaScriptInterface(getContext(), webView);
        mPictureProcess = new PictureProcess(this);
        mPictureProcess.setOrientation(6);
        mBaseHandler = new SinglePageFragment.WeakHandler(this);
    }

    public void setInitMallQuery(String initMallQuery) {
        this.initMallQuery = initMallQuery;
    }

    private static final String TAG = SShopMarketFragmentPadWeb.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_empty, container, false);
        init(convertView);
        initReceiver();
        mRoot = (RelativeLayout) convertView.findViewById(R.id.activity_main);
        return convertView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPictureProcess.onProcessResult(requestCode, resultCode, data);
    }

    @Override
    public String getName() {
        return "商城";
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
        // The back press is always forwarded to the page through JsUtil, and the return value is
        // the negation of the inherited inmain flag, so it is true exactly when inmain is false.
        JsUtil.exeWinNativeCourseBack(webView);
        return !inmain;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    public void goToMarketProducts(String params) {
        YXTLog.d(TAG, "params: " + params);
        // A null argument becomes an empty string, so the script call always receives a string;
        // this is the method the delayed productId jump uses.
        if (params == null) {
            params = "";
        }
        JsUtil.exeWinGoToMarketProducts(webView, params);
    }

    public void goToTeacherDetail(String teacherId) {
        YXTLog.d(TAG, "teacherId: " + teacherId);
        // Same null-to-empty rule as goToMarketProducts, applied to the teacher id passed to the
        // page.
        if (teacherId == null) {
            teacherId = "";
        }
        JsUtil.exeWinGoToMarketTeacherById(webView, teacherId);
    }

}
