/*
 * Static helpers for WebView setup: tagging the user agent on pads, a save-image confirmation
 * dialog, logging the active WebView provider package, and choosing between the Chromium-core and
 * system engines. A separate check matches one exact device build from Build fields to decide on a
 * player safety mode. The engine choice reads a stored preference and the primary ABI.
 */
package cn.briretix.yxt.web.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.briretix.yxt.commonui.dialog.DialogUtil;
import cn.briretix.yxt.commonui.util.BitmapUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.sp.SpUtil;
import cn.briretix.yxt.util.system.DeviceUtil;
import cn.briretix.yxt.web.R;

public class MyWebViewUtil {

    private static final String TAG = MyWebViewUtil.class.getName();

    /**
     * These four values together identify the single device build for which the player safety mode
     * is enabled.
     */
    private static final String TARGET_MANUFACTURER_SAMSUNG = "samsung";
    private static final String TARGET_MODEL_PREFIX_SM_X = "SM-X";
    private static final String TARGET_ANDROID_RELEASE_16 = "16";
    private static final String TARGET_BUILD_CONTAINS_BP2A_A3 = "BP2A.250605.031.A3";

    public static String addTabletInUserAgent(String userAgent) {
        String tmpUa = userAgent;
        // Null or empty agents and non-pad devices get the input back unchanged.
        if (!TextUtils.isEmpty(tmpUa) && DeviceUtil.isPad()) {
            // Adds the marker only when no "tablet" appears in any letter case. replace affects
            // every "Build", e.g. "Android 14; X Build/AB" becomes "Android 14; X tablet
            // Build/AB".
            if (tmpUa.contains("Build") && !tmpUa.toLowerCase().contains("tablet")) {
                tmpUa = tmpUa.replace("Build", "tablet Build");
            }
        }
        return tmpUa;
    }

    /**
     * 弹框
     */
    public static void showDialog(Activity activity, String imageUrl) {
        // Cancel does nothing. OK runs url2bitmap for imageUrl on a new thread, keeping the
        // network work off the UI thread.
        DialogUtil.INSTANCE.showSimpleDialog(
                    activity,
                    R.string.tip,
                    R.string.save_to_local,
                    R.string.commonui_cancel,
                    () -> null,
                    R.string.commonui_ok,
                    () -> {
                        new Thread(() -> BitmapUtil.INSTANCE.url2bitmap(imageUrl, activity)).start();
                        return null;
                    }
            );
    }

    public static boolean shouldEnablePlayerWebViewSafetyMode() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String release = Build.VERSION.RELEASE;
        String display = Build.DISPLAY;

        // Manufacturer is compared ignoring case, and the model is upper-cased before the prefix
        // test, so "sm-x..." also matches. A null field fails the check.
        boolean isTargetDevice = manufacturer != null && manufacturer.equalsIgnoreCase(TARGET_MANUFACTURER_SAMSUNG)
                && model != null && model.toUpperCase().startsWith(TARGET_MODEL_PREFIX_SM_X);
        if (!isTargetDevice) {
            return false;
        }

        // Release must equal "16" exactly, so a value such as "16.0" does not match.
        if (!TARGET_ANDROID_RELEASE_16.equals(release)) {
            return false;
        }

        // The build marker only needs to appear somewhere in DISPLAY, not equal it.
        return display != null && display.contains(TARGET_BUILD_CONTAINS_BP2A_A3);
    }

    /**
     * 打印当前系统 webview 的包信息
     * @param context context
     * @param scene 场景标识, 仅用于日志
     */
    public static void logCurrentSystemWebViewPackageInfo(Context context, String scene) {
        // A null context returns without logging anything.
        if (context == null) {
            return;
        }
        String pkg = null;
        String verName = null;
        long verCode = -1L;
        // Any failure is logged as a warning and leaves pkg null, which sends control to the
        // fallback lookup below.
        try {
            PackageInfo currentInfo = WebView.getCurrentWebViewPackage();
            if (currentInfo != null) {
                pkg = currentInfo.packageName;
                verName = currentInfo.versionName;
                // getLongVersionCode exists from API 28 (P); older releases read the int
                // versionCode.
                verCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? currentInfo.getLongVersionCode() : currentInfo.versionCode;
            }
        } catch (Throwable e) {
            YXTLog.w(TAG, "logCurrentSystemWebViewPackageInfo: getCurrentWebViewPackage failed: " + e.getMessage());
        }

        // 取不到当前 webview 包时, 退回查询 Google WebView
        if (pkg == null) {
            // Fallback failures are swallowed, including a package that is not installed. The log
            // line can then show pkg=null and verCode=-1.
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    PackageInfo fallbackInfo = packageManager.getPackageInfo("com.google.android.webview", 0);
                    if (fallbackInfo != null) {
                        pkg = fallbackInfo.packageName;
                        verName = fallbackInfo.versionName;
                        verCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? fallbackInfo.getLongVersionCode() : fallbackInfo.versionCode;
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        YXTLog.i(TAG, "webview_pkg scene=" + scene + " pkg=" + pkg + " verName=" + verName + " verCode=" + verCode);
    }

    /**
     * 判断是否要使用谷歌 webview
     * @param forceSystem 是否强制使用系统 webview
     * @return 是否使用 webview
     */
    public static boolean shouldUseCrWebView(boolean forceSystem) {
        // Checks run in order: forced system, then the stored preference, then the primary ABI.
        // Only the case where all three pass returns true.
        if (forceSystem) {
            return false;
        }

        if (!SpUtil.INSTANCE.isUseChromiumCore()) {
            return false;
        }

        // SUPPORTED_ABIS is ordered by preference, so index 0 is the device's primary ABI.
        String abi = Build.SUPPORTED_ABIS[0];
        if ("arm64-v8a".equals(abi)) {
            return true;
        }

        // This warning is reached only when the preference is on but the primary ABI is not
        // arm64-v8a.
        YXTLog.w(TAG, "use_chromium_core on but abi=" + abi);
        return false;
    }
}
