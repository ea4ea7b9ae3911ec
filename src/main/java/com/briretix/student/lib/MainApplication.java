/*
 * The app's Application. At start it hands the context to the modules that keep it
 * (YxtAppUtil, HttpConfig, BrightnessUtil), takes the OEM name from the manifest, installs the
 * crash handler, starts the app monitor, ARouter and Umeng's pre-initialisation and loads the
 * default theme. What may only run once the user has accepted the privacy policy (Umeng's full
 * start, Sentry) runs in initAfterAcceptPrivacy, at start when the policy was accepted before, else
 * when the privacy dialog reports acceptance. It also keeps a few process-wide flags that screens
 * share: message badges, the class validity of the Q&A screen and the third-party login flag.
 */
package com.briretix.student.lib;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.briretix.student.lib.app.SplashActivity;
import com.briretix.student.lib.app.ai.model.CustomConfigBean;
import com.briretix.util.BriretixProp;
import com.google.gson.Gson;
import com.umeng.commonsdk.UMConfigure;

import cn.briretix.yxt.base.logger.CrashHandler;
import cn.briretix.yxt.base.logger.SentryInitializer;
import cn.briretix.yxt.base.memory.MemoryPressureHelper;
import cn.briretix.yxt.base.monitor.AppMonitorKit;
import cn.briretix.yxt.commonui.theme.ThemeManager;
import cn.briretix.yxt.http.base.HttpConfig;
import cn.briretix.yxt.http.util.EnvUtil;
import cn.briretix.yxt.util.app.YxtAppUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.sp.SpUtil;
import cn.briretix.yxt.util.system.BrightnessUtil;
import cn.briretix.yxt.util.system.DeviceUtil;
import cn.briretix.yxt.util.upime.UpimeParamsUtil;

import java.util.Arrays;
import java.util.HashSet;

public class MainApplication extends Application {

    private static final String TAG = "MainApplication";

    private static final String KEY_ACCEPT_PRIVACY = "accept_privacy_policy";
    private static final String KEY_CUSTOM_PLATFORM = "custom_platform";
    private static final String KEY_CUSTOM_CONFIG = "custom_config";
    private static final String KEY_LOGIN_TYPE = "login_type";
    /** The app's id towards the board SDK. */
    private static final String UPIME_APP_ID = "yxt";

    private static MainApplication sApplication;

    /** Whether the class opened in the Q&A screen still accepts questions. */
    public static boolean isClassValid = true;

    /** Logged in through QQ or WeChat: such accounts have no password to change. */
    public boolean mIsThirdLogin;

    /** Set when a teaching notice was opened from a notification. */
    private boolean mTeachingNotice;

    private String mUmengAppKey;
    private String mUmengChannel;

    public static MainApplication getApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        YxtAppUtil.initAppContext(this);
        HttpConfig.appContext = this;

        Bundle metaData = readMetaData();
        String oem = metaData == null ? "" : metaData.getString("OEM", "");
        YxtAppUtil.setPackageOemName(oem);
        YxtAppUtil.setOem(oem);
        // A tapped notification brings up the launcher (EnvUtil.initSever hands it to BriretixProp).
        EnvUtil.setLaunchClass(SplashActivity.class);
        mUmengAppKey = metaData == null ? "" : metaData.getString("UMENG_APPKEY", "");
        mUmengChannel = metaData == null ? "" : metaData.getString("UMENG_CHANNEL", oem);

        BrightnessUtil.init(this);
        CrashHandler.Companion.getInstance().init(this);
        AppMonitorKit.Companion.getInstance().start(this, new cn.briretix.yxt.base.monitor.AppMonitorConfig());
        listRouteTables();
        ARouter.init(this);
        UMConfigure.preInit(this, mUmengAppKey, mUmengChannel);

        mIsThirdLogin = !TextUtils.isEmpty(SpUtil.INSTANCE.getStringBriretix(KEY_LOGIN_TYPE, ""));
        ThemeManager.initTheme();
        UpimeParamsUtil upime = UpimeParamsUtil.Companion.getInstance();
        upime.init(this, UPIME_APP_ID, upime);

        if (acceptPrivacy()) {
            initAfterAcceptPrivacy();
        }
        YXTLog.i(TAG, "onCreate, oem=" + oem + ", privacy accepted=" + acceptPrivacy());
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        MemoryPressureHelper.INSTANCE.onApplicationTrimMemory(this, level);
    }

    /**
     * ARouter finds the route tables (com.alibaba.android.arouter.routes) by scanning the APK's dex
     * files; it also reads them from the list it keeps for an unchanged app version, which this
     * writes: ARouter's own tables and the app's.
     */
    private void listRouteTables() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            getSharedPreferences("SP_AROUTER_CACHE", MODE_PRIVATE).edit()
                    .putStringSet("ROUTER_MAP", new HashSet<>(Arrays.asList(
                            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
                            "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi",
                            "com.alibaba.android.arouter.routes.ARouter$$Root$$app",
                            "com.alibaba.android.arouter.routes.ARouter$$Root$$base")))
                    .putString("LAST_VERSION_NAME", info.versionName)
                    .putInt("LAST_VERSION_CODE", info.versionCode)
                    .commit();
        } catch (PackageManager.NameNotFoundException e) {
            YXTLog.e(TAG, "route tables not listed: " + e);
        }
    }

    private Bundle readMetaData() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            YXTLog.e(TAG, "read meta-data failed", e);
            return null;
        }
    }

    /** Whether the user has accepted the user agreement and the privacy policy. */
    public boolean acceptPrivacy() {
        return SpUtil.INSTANCE.getBoolean(KEY_ACCEPT_PRIVACY, false);
    }

    public void setPrivacy(boolean accept) {
        SpUtil.INSTANCE.saveBooleanApply(KEY_ACCEPT_PRIVACY, accept);
    }

    /** The start-up work that needs the user's consent: analytics and crash reporting. */
    public void initAfterAcceptPrivacy() {
        UMConfigure.submitPolicyGrantResult(this, true);
        UMConfigure.init(this, mUmengAppKey, mUmengChannel, UMConfigure.DEVICE_TYPE_PHONE, "");
        EnvUtil.initSever(this);
        SentryInitializer.INSTANCE.init(this, EnvUtil.isRelease());
    }

    /** Shows or clears the badge stored under key (read back through SpUtil.getShowNews). */
    public void setShowNews(String key, boolean show) {
        SpUtil.INSTANCE.saveBooleanApply(key, show);
        // The main screen's navigation redraws its news dots.
        sendBroadcast(new android.content.Intent("action show news").setPackage(getPackageName()));
    }

    public void setTeachingNotice(boolean teachingNotice) {
        mTeachingNotice = teachingNotice;
    }

    public boolean isPad() {
        return DeviceUtil.isPad();
    }

    /**
     * Records the platform the package's organisation runs on (briretix, ai or hx), which
     * YxtAppUtil's platform checks read; an unknown name is stored empty and so counts as briretix.
     */
    public void applyResolvedPlatform(String platform) {
        String normalized = YxtAppUtil.normalizePlatform(platform);
        YXTLog.i(TAG, "applyResolvedPlatform " + platform + " -> " + normalized);
        SpUtil.INSTANCE.saveStringApply(KEY_CUSTOM_PLATFORM, normalized);
    }

    /**
     * On the ai platform an organisation without a custom home configuration gets the ai template,
     * cloned for its OEM name.
     */
    public void ensureCustomConfigFromAiTemplateIfNeeded() {
        if (!YxtAppUtil.isAiPlatform() || getCustomConfig() != null) {
            return;
        }
        CustomConfigBean config = new CustomConfigBean().cloneWithOrg(BriretixProp.getOem());
        SpUtil.INSTANCE.saveStringApply(KEY_CUSTOM_CONFIG, new Gson().toJson(config));
    }

    /** The organisation's custom home configuration, null when it has none. */
    public CustomConfigBean getCustomConfig() {
        String json = SpUtil.INSTANCE.getString(KEY_CUSTOM_CONFIG);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, CustomConfigBean.class);
    }

    /** Custom organisations open CustomMainActivity as their home. */
    public boolean isCustomOrg() {
        return getCustomConfig() != null;
    }
}
