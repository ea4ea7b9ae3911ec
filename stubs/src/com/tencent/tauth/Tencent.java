/*
 * Stand-in for com.tencent.tauth.Tencent of the QQ open SDK (not the library): the QQ sign-in and
 * share service, which is not rebuilt. isQQInstalled asks the package manager for the QQ app
 * (never installed here), and a share without QQ fails through the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static boolean permissionGranted;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return appId == null || appId.isEmpty() || context == null ? null : new Tencent();
    }

    /** The user's consent to the SDK's privacy terms, which the SDK wants before it works. */
    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener == null) {
            return;
        }
        if (!permissionGranted) {
            listener.onError(new UiError(-1, "Privacy terms not accepted", null));
        } else {
            listener.onError(new UiError(-6, "QQ is not installed", null));
        }
    }
}
