/*
 * Asks the server for version and branding info for the current OEM and organisation, saves
 * several of the returned settings in SpUtil, and broadcasts refresh intents so other screens
 * reload them. It then wraps the download URL and update fields in a Version and hands it to a
 * CheckUpgradeCallback. The request runs on the io scheduler, and results arrive on the main
 * thread. The subscription is bound to the given LifecycleOwner, so it is disposed when that
 * lifecycle ends. A separate helper compares two dotted numeric version strings.
 */
package com.briretix.student.lib.mine.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.response.YxtApkResp;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;
import cn.briretix.yxt.util.app.YxtAppUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.sp.SpUtil;
import cn.briretix.yxt.util.string.StringUtil;

import com.briretix.student.lib.MainApplication;
import com.briretix.util.BriretixProp;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CheckUpgradeUtil {

    public static void checkUpgrade(final Activity activity, LifecycleOwner lifecycleOwner, final CheckUpgradeCallback callback) {
        String oem = BriretixProp.getOem();
        String orgShortName = OrgSettingUtil.Companion.getInstance().getOrgShorName();
        // When the OEM property differs from the OEM name derived from the package, the package
        // name wins, and it is used for both the OEM and the org short name sent to the server.
        if (!oem.equals(YxtAppUtil.getPackageOemName())) {
            oem =  YxtAppUtil.getPackageOemName();
            orgShortName = YxtAppUtil.getPackageOemName();
        }
        // Because of AutoDispose, neither consumer runs once the lifecycle owner is torn down, so
        // the callback may never be called at all.
        RetrofitHelper.getService().versionInfo(oem, BriretixProp.getApp_ver(), orgShortName, "yxtapk")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner)))
                .subscribe(new Consumer<YxtApkResp>() {
                    @Override
                    public void accept(YxtApkResp yxtApkResp) throws Exception {
                        // Each value is written to SpUtil before its matching broadcast, so
                        // receivers that read SpUtil on the broadcast see the new value.
                        SpUtil.INSTANCE.setRemoteLogin(yxtApkResp.getRemoteLogin());
                        SpUtil.INSTANCE.setRegisterAble(yxtApkResp.isRegisterAble());
                        MainApplication.getApplication().sendBroadcast(new Intent("action refresh remote login"));
                        MainApplication.getApplication().sendBroadcast(new Intent("action refresh registerAble"));
                        SpUtil.INSTANCE.setImgUrlPre(yxtApkResp.getImagePath());
                        MainApplication.getApplication().sendBroadcast(new Intent("img_url_update"));
                        MainApplication.getApplication().sendBroadcast(new Intent("show_pre_name"));
                        SpUtil.INSTANCE.setOrgId(yxtApkResp.getOemId());
                        SpUtil.INSTANCE.saveStringApplyBriretix("client_name", yxtApkResp.getName());
                        SpUtil.INSTANCE.saveStringApplyBriretix("client_download_url", yxtApkResp.getWeb());
                        String url = yxtApkResp.getApkPhone();
                        String newApkHome = yxtApkResp.getNewApkHome();
                        String packageName = activity.getPackageName();
                        // The phone APK URL is replaced by newApkHome only when newApkHome is
                        // non-empty and the running package is exactly "com.briretix.yxt"; every
                        // other package keeps apkPhone.
                        if (!TextUtils.isEmpty(newApkHome) && TextUtils.equals(packageName, "com.briretix.yxt")) {
                            url = newApkHome;
                        }
                        Version version = new Version(yxtApkResp.name, yxtApkResp.getUpdateContent(), url, yxtApkResp.updateType, yxtApkResp.hash,yxtApkResp.updateVersion);
                        // An updateType of 0 means no upgrade is required and calls onSuccess; any
                        // other value, including negatives, calls onSuccessAndNeedUpgrade. A null
                        // callback is allowed, and the settings above are still saved.
                        if (yxtApkResp.updateType == 0) {
                            if (callback != null) {
                                callback.onSuccess(version);
                            }
                        } else {
                            if (callback != null) {
                                callback.onSuccessAndNeedUpgrade(version);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are only logged and forwarded; no SpUtil value is changed and
                        // no broadcast is sent.
                        YXTLog.e("CheckUpgradeUtil", "Get version fail:" + throwable.getMessage());
                        if (callback != null) {
                            callback.onFail(throwable);
                        }
                    }
                });
    }

    /**
     * 版本比较：
     * 相等：0
     * 大于：1
     * 小于：-1
     */
    public static int checkVersionUpgrade(String originalVersion, String newVersion) {
        // Equal strings return 0 before any format check, so "1.2" against "1.2" gives 0 and null
        // against null falls through to -1.
        if (originalVersion != null && originalVersion.equals(newVersion)) {
            return 0;
        }
        if (originalVersion != null && newVersion != null && !originalVersion.isEmpty() && !newVersion.isEmpty()) {
            // Both strings must contain only digits and dots, so "2.1-beta" against "2.0" returns
            // -1 without comparing.
            if (originalVersion.matches("^[0-9.]+$") && newVersion.matches("^[0-9.]+$")) {
                // A compareVersion result of zero for strings that are not equal still maps to -1,
                // so 1 is returned only when the first version compares strictly greater.
                return compareVersion(originalVersion, newVersion) > 0 ? 1 : -1;
            } else {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Delegates entirely to StringUtil.compareVersion; only the sign of its result is used by
     * checkVersionUpgrade.
     */
    public static int compareVersion(String v1, String v2) {
        return StringUtil.compareVersion(v1, v2);
    }

    /**
     * For one checkUpgrade call, at most one of these methods is invoked, and always on the main
     * thread.
     */
    public interface CheckUpgradeCallback {
        void onSuccess(Version version);

        void onSuccessAndNeedUpgrade(Version version);

        void onFail(Throwable throwable);
    }


}
