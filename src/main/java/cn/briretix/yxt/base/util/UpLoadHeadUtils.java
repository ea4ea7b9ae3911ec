/*
 * Helpers of the avatar upload (profile page): the local file the chosen picture is copied to,
 * and the upload itself. The picture goes to the object storage with the token the server hands
 * out (SendInterface.succeed with its storage path); when this client can't reach the storage
 * with that token, it goes through the server's own upload instead (SendInterface.oldMethod).
 */
package cn.briretix.yxt.base.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.UploadTokenReq;
import cn.briretix.yxt.http.util.oss.OssUtil;
import cn.briretix.yxt.http.util.oss.UploadToOssManager;
import cn.briretix.yxt.util.logger.YXTLog;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class UpLoadHeadUtils {

    private static final String TAG = "UpLoadHeadUtils";

    public interface SendInterface {
        /** Uploaded: value is the stored path, httpurl the upload token. */
        void succeed(String value, String httpurl);

        void fail();

        /** Upload picName through the server instead. */
        void oldMethod(String picName);
    }

    private UpLoadHeadUtils() {
    }

    /** A new file name for the avatar in the app's cache. */
    public static String createHeadPath(Context context) {
        File dir = new File(context.getCacheDir(), "head");
        dir.mkdirs();
        return new File(dir, "head_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    public static void copyFileUsingFileStreams(File source, File dest) throws IOException {
        try (InputStream input = new FileInputStream(source); OutputStream output = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
        }
    }

    public static void getUploadToken(String picName, SendInterface sendInterface) {
        RetrofitHelper.getService().getUploadToken(new UploadTokenReq())
                .subscribeOn(Schedulers.io())
                .subscribe(resp -> {
                    if (resp.stsToken == null || UploadToOssManager.Companion.fromTokenResp(resp) == null) {
                        sendInterface.oldMethod(picName);
                        return;
                    }
                    OssUtil.uploadSingleFile(picName, resp, new OssUtil.SendSucceed() {
                        @Override
                        public void succeed(String key, String token, ArrayList<Map<String, Object>> list) {
                            sendInterface.succeed(key, token);
                        }

                        @Override
                        public void fail() {
                            sendInterface.fail();
                        }
                    });
                }, throwable -> {
                    YXTLog.e(TAG, "upload token: " + throwable);
                    sendInterface.fail();
                });
    }
}
