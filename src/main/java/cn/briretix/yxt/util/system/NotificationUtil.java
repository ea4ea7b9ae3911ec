/*
 * Whether the system lets this app show notifications (the app's notification switch in the
 * system settings).
 */
package cn.briretix.yxt.util.system;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public final class NotificationUtil {

    private NotificationUtil() {
    }

    public static boolean isNotifyEnabled(Context context) {
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
