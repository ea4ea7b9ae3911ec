package com.briretix.plasoliveclassandroidsdk;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;

/**
 * 截屏用的前台服务：带着用户同意录屏的结果（extras resultCode、data）启动后转为前台服务，
 * 取得 MediaProjection 放在 mMediaProjection，并广播成功或失败。
 */
public class ScreenShotService extends Service {

    public static final String PROJECTION_EGT_SUCCESS = "projection_get_success";
    public static final String PROJECTION_GET_FAILED = "projection_get_failed";
    private static final String CHANNEL_ID = "screen_shot";

    public static MediaProjectionManager mProjectionManager;
    public static MediaProjection mMediaProjection;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_camera)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(1, notification);
        }
        int resultCode = intent == null ? Activity.RESULT_CANCELED : intent.getIntExtra("resultCode", Activity.RESULT_CANCELED);
        Intent data = intent == null ? null : intent.getParcelableExtra("data");
        MediaProjection projection = null;
        if (mProjectionManager != null && resultCode == Activity.RESULT_OK && data != null) {
            projection = mProjectionManager.getMediaProjection(resultCode, data);
        }
        if (mMediaProjection != null && mMediaProjection != projection) {
            mMediaProjection.stop();
        }
        mMediaProjection = projection;
        sendBroadcast(new Intent(projection != null ? PROJECTION_EGT_SUCCESS : PROJECTION_GET_FAILED)
                .setPackage(getPackageName()));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
