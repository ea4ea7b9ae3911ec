/*
 * Builds the about screen: it shows version texts, loads an optional record number from the
 * server, and decides from a Version in the arguments whether the update row is active. One
 * onClick handles every row by view id: it opens the update screen, uploads logs with a throttle,
 * opens the privacy and agreement pages, shows an embedded web page, and refreshes the
 * package-manager version. The WebViewWrapper built in initView shares the header title with the
 * page, so back closes that web layer before leaving the fragment. The wrapper is destroyed in
 * onDestroyView.
 */
package com.briretix.student.lib.mine.settings.about;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.base.logger.UploaderAsyncTask;
import cn.briretix.yxt.base.util.PkgManagerUtil;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.CustomConfigRequest;
import cn.briretix.yxt.http.api.response.CustomConfigResponse;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.web.wrapper.WebViewWrapper;

import com.briretix.student.lib.R;
import com.briretix.student.lib.app.UpdateActivity;
import com.briretix.student.lib.login.privacy.PrivacyContentActivity;
import com.briretix.student.lib.mine.BackInter;
import com.briretix.student.lib.mine.util.CheckUpgradeUtil;
import com.briretix.student.lib.mine.util.Version;
import com.briretix.util.BriretixProp;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class AboutFragment extends BaseWebViewFragment implements View.OnClickListener {
    public static final String TAG = AboutFragment.class.getCanonicalName();
    /**
     * Bundle key used twice: to read the Version from the arguments and to pass that Version to
     * UpdateActivity as an intent extra.
     */
    public static String VERSION = "version";
    /**
     * Alpha for the update row when no newer version exists; an enabled row uses 1f.
     */
    private static final float UPDATE_ROW_DISABLED_ALPHA = 0.45f;
    private TextView tvUpdate;
    private LinearLayout ll_about_update;
    private LinearLayout ll_about_upload_log;
    private LinearLayout ll_about_privacy_terms;
    private LinearLayout ll_about_user_agreement;
    private LinearLayout llRecordNum;
    private LinearLayout ll_pkg_single_version;
    private TextView tvVersion, tvRecordNum, tvTip;
    private RelativeLayout rlBack;
    private FrameLayout flWeb;
    private TextView tvTitle;
    private TextView tvAppName;
    private Version version;
    private TextView tvSingleVersion, tvSingleVersionTime;

    /**
     * Time of the last accepted upload-log click; starting at 0 means the first click always
     * passes the throttle.
     */
    private long clickTime = 0;
    private static final long UPLOAD_LOG_THROTTLE_MS = 1000L;
    private BackInter backInter;

    public AboutFragment() {
    }

    /**
     * Only this constructor sets backInter; the no-argument one leaves it null, so back falls
     * through to finishing the activity.
     */
    public AboutFragment(BackInter backInter) {
        this.backInter = backInter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // Set before initView because initView and later callbacks build strings through mContext.
        mContext = getActivity();
        initView(view);
        return view;
    }

    private void initView(View view) {
        rlBack = view.findViewById(R.id.rlBack);
        rlBack.setOnClickListener(this);
        tvTitle = view.findViewById(R.id.headerTitle);
        tvTitle.setText(R.string.about_us);
        tvTip = view.findViewById(R.id.tvTip);
        tvVersion = view.findViewById(R.id.tvVersion);
        ll_pkg_single_version = view.findViewById(R.id.ll_pkg_single_version);
        tvSingleVersion = view.findViewById(R.id.tvSingleVersion);
        tvSingleVersion.setOnClickListener(this);
        tvSingleVersionTime = view.findViewById(R.id.tvSingleVersionTime);
        // The package-manager rows are forced visible only while the manager runs. An empty
        // version name hides the time row and leaves the version text as inflated.
        if (PkgManagerUtil.INSTANCE.isAppMgrRunning()) {
            ll_pkg_single_version.setVisibility(View.VISIBLE);
            tvSingleVersion.setVisibility(View.VISIBLE);
            tvSingleVersionTime.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(PkgManagerUtil.INSTANCE.getPkgManagerVersionName())) {
                tvSingleVersionTime.setVisibility(View.GONE);
            } else {
                tvSingleVersionTime.setText(PkgManagerUtil.INSTANCE.getPkgManagerVersionTime());
                tvSingleVersion.setText(mContext.getString(R.string.single_version) + " " + PkgManagerUtil.INSTANCE.getPkgManagerVersionName());
            }
        }
        bindCurrentVersionText();
        ll_about_update = view.findViewById(R.id.ll_about_update);
        ll_about_upload_log = view.findViewById(R.id.ll_about_upload_log);
        ll_about_privacy_terms = view.findViewById(R.id.ll_about_privacy_terms);
        ll_about_user_agreement = view.findViewById(R.id.ll_about_user_agreement);
        ll_about_update.setOnClickListener(this);
        ll_about_upload_log.setOnClickListener(this);
        ll_about_privacy_terms.setOnClickListener(this);
        ll_about_user_agreement.setOnClickListener(this);
        tvTip.setText(LoginRespUtil.isStudent() ? R.string.study_easy : R.string.teaching_easy);
        tvRecordNum = view.findViewById(R.id.tv_record_num);
        llRecordNum = view.findViewById(R.id.ll_record_num);
        llRecordNum.setOnClickListener(this);
        // Fires the record-number request while the view is being built; the row appears later
        // from the callback.
        getICPRecordNum();

        tvUpdate = view.findViewById(R.id.tvUpdate);
        tvAppName = view.findViewById(R.id.tv_app_name);
        // Must follow the lookups of tvUpdate and ll_about_update, because applyUpdateRowEnabled
        // touches both.
        initVersion();

        flWeb = view.findViewById(R.id.fl_web);
        // A new wrapper is made for every created view and fills flWeb; flWeb is only made visible
        // by a click on the record-number row.
        webView = new WebViewWrapper(getActivity());
        flWeb.addView(webView.getView(), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /** 关于页固定显示当前包版本号 */
    private void bindCurrentVersionText() {
        tvVersion.setText(getString(R.string.about_current_version_fmt, BriretixProp.getApp_ver()));
    }

    private void getICPRecordNum() {
        CustomConfigRequest configRequest = new CustomConfigRequest();
        configRequest.setOemName(BriretixProp.getOem());
        // The request runs on the io scheduler and delivers on the main thread. AutoDispose ties
        // it to this fragment's lifecycle, so the result is dropped once the scope ends.
        RetrofitHelper.getService().getCustomConfig(configRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(response -> {
                    if (!TextUtils.isEmpty(response.appRecord)) {
                        // The row is revealed only for a non-empty appRecord; otherwise it keeps
                        // its layout visibility.
                        llRecordNum.post(() -> {
                            llRecordNum.setVisibility(View.VISIBLE);
                            tvRecordNum.setText(mContext.getResources().getString(R.string.icp_record_num) + " " + response.appRecord);
                        });
                    }
                }, throwable -> {
                    // Without a record number the row keeps its layout visibility.
                });
    }

    private void initVersion() {
        if(getArguments()!= null){
            version = getArguments().getParcelable(VERSION);
        }
        if(version != null){
            tvAppName.setText(version.name);
            // An update is offered only when compareVersion(updateVersion, installed version)
            // returns exactly 1; a null updateVersion short-circuits to false.
            boolean shouldUpdate = version.updateVersion != null && CheckUpgradeUtil.compareVersion(version.updateVersion, BriretixProp.getApp_ver()) == 1;
            applyUpdateRowEnabled(shouldUpdate);
        }else{
            tvAppName.setText(R.string.app_name);
            applyUpdateRowEnabled(false);
        }
    }

    /** 无新版时检查更新区域置灰且不可点击 */
    private void applyUpdateRowEnabled(boolean enabled) {
        // The enabled flag lives on tvUpdate: the row still receives clicks, and onClick ignores
        // them by checking tvUpdate.isEnabled().
        tvUpdate.setEnabled(enabled);
        ll_about_update.setAlpha(enabled ? 1f : UPDATE_ROW_DISABLED_ALPHA);
    }

    @Override
    public void onClick(View v) {
        int id =  v.getId();
        if (id == R.id.ll_about_update) {
            if (!tvUpdate.isEnabled()) {
                return;
            }
            // 检查更新
            Intent intent = new Intent(mContext, UpdateActivity.class).putExtra(VERSION, version).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            // Called right after startActivity so the update screen opens with this animation.
            requireActivity().overridePendingTransition(R.anim.anim_to_update_activity, R.anim.anim_to_update_activity);
        } else if (id == R.id.ll_about_upload_log) {
            // Throttle example: an accepted click at 5000 ms blocks a click at 5800 ms (800 <=
            // 1000) but allows one at 6100 ms. Rejected clicks don't move clickTime.
            long nowMs = System.currentTimeMillis();
            if ((nowMs - clickTime) <= UPLOAD_LOG_THROTTLE_MS) {
                return;
            }
            clickTime = nowMs;
            uploadLog();
        } else if (id == R.id.ll_about_privacy_terms) {
            // 隐私政策
            PrivacyContentActivity.Companion.showPrivacy(requireContext(), PrivacyContentActivity.PRIVACY_TYPE);
        } else if (id == R.id.ll_about_user_agreement) {
            // 用户协议
            PrivacyContentActivity.Companion.showPrivacy(requireContext(), PrivacyContentActivity.USER_TYPE);
        } else if (id == R.id.ll_record_num) {
            // The web layer covers the page and replaces the title. Its settings are reapplied
            // before every load.
            flWeb.setVisibility(View.VISIBLE);
            tvTitle.setText("ICP/IP地址/域名信息备案管理系统");
            webView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            webView.setJavaScriptEnabled(true);
            webView.setProperty();
            webView.loadUrl("https://beian.miit.gov.cn/");
        } else if (id == R.id.rlBack) {
            // Back first closes an open web layer and restores the title. Only when the web layer
            // is already hidden does it call backInter, or finish the activity if backInter is
            // null.
            if (flWeb.getVisibility() == View.VISIBLE) {
                flWeb.setVisibility(View.GONE);
                tvTitle.setText(R.string.about_us);
            } else {
                if (backInter != null) {
                    backInter.back();
                } else {
                    requireActivity().finish();
                }
            }
        } else if (id == R.id.tvSingleVersion) {
            // The version texts are re-read from PkgManagerUtil right after the broadcast and
            // again 10000 ms later, using the same empty-name rule as initView.
            PkgManagerUtil.checkAndSendUpgradeBroadcast(mContext);
            if (TextUtils.isEmpty(PkgManagerUtil.INSTANCE.getPkgManagerVersionName())) {
                tvSingleVersionTime.setVisibility(View.GONE);
            } else {
                tvSingleVersionTime.setText(PkgManagerUtil.INSTANCE.getPkgManagerVersionTime());
                tvSingleVersion.setText(mContext.getString(R.string.single_version) + " " + PkgManagerUtil.INSTANCE.getPkgManagerVersionName());
            }
            tvSingleVersion.postDelayed(() -> {
                if (TextUtils.isEmpty(PkgManagerUtil.INSTANCE.getPkgManagerVersionName())) {
                    tvSingleVersionTime.setVisibility(View.GONE);
                } else {
                    tvSingleVersionTime.setText(PkgManagerUtil.INSTANCE.getPkgManagerVersionTime());
                    tvSingleVersion.setText(mContext.getString(R.string.single_version) + " " + PkgManagerUtil.INSTANCE.getPkgManagerVersionName());
                }
            }, 10000);
            PkgManagerUtil.INSTANCE.startService(mContext);
        }
    }

    private void uploadLog() {
        // Each accepted click builds a new task, since one AsyncTask instance can execute only
        // once.
        UploaderAsyncTask task = new UploaderAsyncTask(getActivity());
        task.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView; the wrapper is released together with the fragment's
        // view.
        webView.destroy();
    }
}
