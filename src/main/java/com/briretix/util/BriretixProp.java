/*
 * Process-wide properties of the running app: the OEM code, the chosen server (full URL in
 * oem_server, host alone in realoem_server), the single-page (H5) root, the environment code and
 * the launcher class. EnvUtil.initSever fills them at start; the version comes from the package.
 */
package com.briretix.util;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.briretix.yxt.util.app.YxtAppUtil;

public class BriretixProp {

    private static String oem = "";
    private static String oem_server = "";
    private static String realoem_server = "";
    private static String singlePagePath = "";
    private static String server_env = "";
    private static Class launchClass;
    private static String app_ver;

    public static String getOem() {
        return oem;
    }

    public static void setOem(String value) {
        oem = value;
    }

    public static String getOem_server() {
        return oem_server;
    }

    public static void setOem_server(String value) {
        oem_server = value;
    }

    public static String getRealoem_server() {
        return realoem_server;
    }

    public static void setRealoem_server(String value) {
        realoem_server = value;
    }

    public static String getSinglePagePath() {
        return singlePagePath;
    }

    public static void setSinglePagePath(String value) {
        singlePagePath = value;
    }

    public static String getServer_env() {
        return server_env;
    }

    public static void setServer_env(String value) {
        server_env = value;
    }

    public static Class getLaunchClass() {
        return launchClass;
    }

    public static void setLaunchClass(Class value) {
        launchClass = value;
    }

    /** The page that SSActivity opens; the caller appends the encoded token. */
    public static String getSs_path() {
        return singlePagePath + "ss/?token=";
    }

    /** The installed version name, e.g. "3.1.0", read once from the package. */
    public static String getApp_ver() {
        if (app_ver == null) {
            Context context = YxtAppUtil.getContext();
            try {
                app_ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                app_ver = "";
            }
            if (app_ver == null) {
                app_ver = "";
            }
        }
        return app_ver;
    }
}
