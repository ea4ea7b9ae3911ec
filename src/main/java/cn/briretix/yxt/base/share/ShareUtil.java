/*
 * Shares a link with a title, a text and a picture to WeChat (a chat or Moments) or QQ. QQ goes
 * through the QQ open SDK (Tencent); WeChat, whose SDK the app does not carry, gets the link as
 * text through the WeChat app itself, which must be installed.
 */
package cn.briretix.yxt.base.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import cn.briretix.yxt.util.app.YxtAppUtil;
import cn.briretix.yxt.util.logger.YXTLog;

public final class ShareUtil {

    private static final String TAG = "ShareUtil";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String WECHAT_CHAT = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WECHAT_MOMENTS = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    private ShareUtil() {
    }

    /**
     * Shares to a WeChat chat, or to Moments when isPyq; false when WeChat can't take it (not
     * installed). The thumbnail only stands for the page in WeChat's own card.
     */
    public static boolean shareMsgToWX(Context context, boolean isPyq, String title, String desc, String url, Bitmap thumb) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            YXTLog.i(TAG, "WeChat is not installed");
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setComponent(new ComponentName(WECHAT_PACKAGE, isPyq ? WECHAT_MOMENTS : WECHAT_CHAT))
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, title + "\n" + desc + "\n" + url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static Tencent createQQInstance(Context context) {
        return Tencent.createInstance(YxtAppUtil.INSTANCE.getQQAppId(), context);
    }

    /** Shares the link as a QQ card with the picture at imgUrl. */
    public static void shareMsgToQQ(Activity activity, Tencent tencent, String title, String desc, String url, String imgUrl) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        params.putString("imageUrl", imgUrl);
        tencent.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                YXTLog.i(TAG, "shared to QQ");
            }

            @Override
            public void onError(UiError uiError) {
                YXTLog.e(TAG, "QQ share failed: " + uiError.errorMessage);
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
