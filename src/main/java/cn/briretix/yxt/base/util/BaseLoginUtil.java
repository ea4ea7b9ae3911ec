/*
 * Logout flow: loginOut shows a confirm dialog and, on OK, runs doLogout shortly after. doLogout
 * returns early for guests and for sessions already logged out elsewhere. Otherwise it tells fast
 * live to end, clears caches, files and stored user settings, closes the main page and this
 * activity, and routes to the login screen. The order matters: the fast-live event is posted
 * before login data is cleared, and the device unbind reads the token before user info is reset.
 */
package cn.briretix.yxt.base.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.briretix.yxt.base.R;
import cn.briretix.yxt.base.event.SyncEvent;
import cn.briretix.yxt.base.util.download.LocalCacheUtil;
import cn.briretix.yxt.commonui.dialog.DialogUtil;
import cn.briretix.yxt.http.api.DataService;
import cn.briretix.yxt.http.global.Menu;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.http.util.login.LoginStatusUtil;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;
import cn.briretix.yxt.router.RouterManager;
import cn.briretix.yxt.util.app.YxtAppUtil;
import cn.briretix.yxt.util.file.DataCleanUtil;
import cn.briretix.yxt.util.file.FileUtils;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.sp.SpUtil;

import io.sentry.Sentry;
import io.sentry.protocol.User;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BaseLoginUtil {

    private static final String TAG = "BaseLoginUtil";

    /**
     * 退出登录
     * 游客模式（Guest）下只清除游客标记，不执行真正登出、不跳转
     * 正常登录模式下走退出登录流程
     * @param mActivity
     * @param forceLogoutFlag: 强制登出标记
     */
    public static void doLogout(Activity mActivity, boolean forceLogoutFlag) {
        if (mActivity == null) {
            YXTLog.e(TAG, "doLogout, activity is null!");
            return;
        }
        // 游客模式
        if (LoginStatusUtil.isGuest()) {
            LoginStatusUtil.setGuestMode(false);
            YXTLog.d(TAG, "doLogout, guest mode: clear guest mark only, no redirect");
            return;
        }
        // 已退出登录（另一页面先退出）：只关闭本页面
        if (!LoginStatusUtil.isRealUser()) {
            mActivity.finish();
            return;
        }
        // 清除登录信息前通知结束快直播
        YXTLog.i(TAG, "doLogout, finish fast live before clear token");
        EventBus.getDefault().post(SyncEvent.LOGOUT_FINISH_FAST_LIVE);
        // The local cache is cleared only when it holds something.
        if (!LocalCacheUtil.isEmpty()) {
            LocalCacheUtil.getInstance().clear();
        }

        clearLoginData();
        // 退出登录，清除文件（保留白名单目录）
        List<String> list = Arrays.asList(
                mActivity.getFilesDir().getAbsolutePath() + "/video",
                mActivity.getFilesDir().getAbsolutePath() + "/insertedfiles",
                mActivity.getFilesDir().getAbsolutePath() + "/下载资料");
        // Files under the app's files directory are deleted, except the three whitelisted folders
        // listed above.
        DataCleanUtil.cleanFilesWithWhitelist(mActivity, list);

        // The token is read here, before LoginRespUtil.setUserInfo(null) further down.
        DataService.getService().unBindDevice(LoginRespUtil.getToken());
        FileUtils.deleteFile(FileUtils.getConfigFilePath(mActivity, ""), false);
        // -1 serves as the reset value for both the role and the last login org id.
        SpUtil.INSTANCE.setRole(-1);
        BaseUtil.setPwdMd5("");
        SpUtil.INSTANCE.setNickName("");
        LoginRespUtil.setUserInfo(null);
        SpUtil.INSTANCE.setLastLoginOrgid(-1);
        Menu.setCurrentMenu(null);
        //清理H5访问链接
        Menu.setH5Links(null);
        //结束主页面
        mActivity.sendBroadcast(new Intent("destroy_main"));

        mActivity.finish();
        // 重置组织设置信息
        SpUtil.INSTANCE.setUserInfo("orgsettingInfo", "");
        OrgSettingUtil.Companion.getInstance().clear();
        // 重置为默认OEM
        YxtAppUtil.setOem(YxtAppUtil.getPackageOemName());
        // 清除Sentry用户信息
        Sentry.setUser(new User());

        YXTLog.d(TAG, "doLogout, start Login Activity");
        // The login screen starts with FLAG_ACTIVITY_NEW_TASK, and forceLogoutFlag travels in the
        // "EXTRA_IS_FORCE_LOGOUT" extra.
        RouterManager.routeToWithFlag("/app/LoginActivity", Intent.FLAG_ACTIVITY_NEW_TASK, "EXTRA_IS_FORCE_LOGOUT", forceLogoutFlag);
    }

    /**
     * Clears only the phone-login request token, number and id plus the stored login type;
     * doLogout calls it before its file cleanup.
     */
    public static void clearLoginData() {
        SpUtil.INSTANCE.setPhoneLoginRequestToken("");
        SpUtil.INSTANCE.setPhoneLoginRequestNum("");
        SpUtil.INSTANCE.setPhoneLoginRequestId("");
        SpUtil.INSTANCE.removeBriretix("login_type");
    }

    /**
     * Cancel does nothing. OK posts CLOSE_PICTURE_IN_PICTURE_MODE, then runs doLogout with
     * forceLogoutFlag false 100 ms later on the main looper, so the event is posted before logout
     * begins.
     */
    public static void loginOut(Activity mActivity) {
        DialogUtil.INSTANCE.showSimpleDialog(mActivity, R.string.exit_dialog_title, R.string.exit_dialog_content,
                R.string.commonui_cancel, () -> null, R.string.commonui_ok, () -> {
                    EventBus.getDefault().post(SyncEvent.CLOSE_PICTURE_IN_PICTURE_MODE);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        doLogout(mActivity, false);
                    }, 100);
                    return null;
                });
    }
}
