/*
 * Eye protection reminder: while the setting is on (SpUtil.isEyeProtectOpen), the app broadcasts
 * BaseActivity.RECEIVER_ACTION_EYE_PROTECT_ALERT once the screen has been used for the chosen
 * interval (SpUtil.getEyeProtectHour, in hours) since startDate; the resumed activity shows the
 * alert, and the count starts again. startDate is when use began (the process start, or the last
 * alert).
 */
package cn.briretix.yxt.base.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;

import cn.briretix.yxt.base.base.BaseActivity;
import cn.briretix.yxt.util.app.YxtAppUtil;
import cn.briretix.yxt.util.sp.SpUtil;

public final class EyeProtectManager {

    public static Date startDate = new Date();

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Runnable ALERT = () -> {
        YxtAppUtil.getContext().sendBroadcast(new Intent(BaseActivity.RECEIVER_ACTION_EYE_PROTECT_ALERT)
                .setPackage(YxtAppUtil.getContext().getPackageName()));
        startDate = new Date();
        updateAlertTime();
    };

    private EyeProtectManager() {
    }

    /** Schedules the next alert from startDate and the chosen interval; none while the setting is off. */
    public static void updateAlertTime() {
        HANDLER.removeCallbacks(ALERT);
        if (!SpUtil.INSTANCE.isEyeProtectOpen()) {
            return;
        }
        long interval = (long) (SpUtil.INSTANCE.getEyeProtectHour() * 3600_000L);
        long used = System.currentTimeMillis() - startDate.getTime();
        HANDLER.postDelayed(ALERT, Math.max(0, interval - used));
    }

    /** Cancels the pending alert. */
    public static void closeAlertTime() {
        HANDLER.removeCallbacks(ALERT);
    }
}
