/*
 * Handlers that web pages call through the web view, each taking its arguments as a JSON array
 * string. The stored password MD5 is either sent back to a page callback or overwritten, download
 * requests are passed to a fresh WebDownloadDataUtil, and screenshot requests go to ScreenUtil.
 * JSON errors are logged, and the page gets no reply.
 */
package cn.briretix.yxt.base.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.briretix.yxt.base.download.WebDownloadDataUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.sp.SpUtil;
import cn.briretix.yxt.web.js.JsUtil;
import cn.briretix.yxt.web.wrapper.IWebViewWrapper;

import org.json.JSONArray;
import org.json.JSONException;

public class BaseJsbUtil {

    private static final String TAG = "BaseJsbUtil";

    /**
     * 获取密码 MD5 并回调给网页
     * @param activity
     * @param wrapper
     * @param params
     */
    public static void getPassword(Activity activity, IWebViewWrapper wrapper, String params) {
        YXTLog.i(TAG, "getPassword, params: " + params);
        try {
            JSONArray paramsJA = new JSONArray(params);
            // Element 0 names the page callback; the stored MD5 is delivered on the UI thread
            // because web view calls must run there.
            final String cb = paramsJA.getString(0);
            activity.runOnUiThread(() -> {
                JsUtil.exeRecordCallback2(wrapper, cb, SpUtil.INSTANCE.getPwdMd5());
            });

        } catch (JSONException e) {
            YXTLog.e(TAG, "getPassword, error: " + e);
        }
    }

    /**
     * 更新密码
     * @param params
     */
    public static void updatePassword(String params) {
        YXTLog.i(TAG, "updatePassword, paramsLen: " + (params == null ? 0 : params.length()));
        try {
            JSONArray paramsJA = new JSONArray(params);
            // Element 0 is stored as the new MD5 exactly as received, with no further checks.
            String pwdMd5 = paramsJA.getString(0);
            // 保存密码 MD5
            BaseUtil.setPwdMd5(pwdMd5);
        } catch (JSONException e) {
            YXTLog.e(TAG, "updatePassword, error: " + e);
        }
    }

    /**
     * 下载电子书pdf
     * @param params
     * @param activity
     */
    public static void downloadBoardBookPdf(Activity activity, String params) {
        YXTLog.i(TAG, "downloadBoardBookPdf, paramsLen: " + (params == null ? 0 : params.length()));
        // The raw params string is passed on unparsed, so WebDownloadDataUtil does the JSON
        // handling itself.
        new WebDownloadDataUtil().downloadPDF(params, activity);
    }

    /**
     * 下载文件
     * @param activity
     * @param params
     */
    public static void downloadFile(Activity activity, String params) {
        YXTLog.i(TAG, "downloadFile, params: " + params);
        new WebDownloadDataUtil().download(params, activity);
    }

    /**
     * Empty params or an empty array end silently; otherwise element 0 is passed as the url to
     * ScreenUtil.getStoragePermission along with the root view.
     */
    public static void saveScreenShot(Activity activity, ViewGroup root, String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONArray data = new JSONArray(params);
            if (data.length() <= 0) {
                return;
            }
            String url = data.getString(0);
            ScreenUtil.getStoragePermission(activity, root, url);
        } catch (JSONException e) {
            YXTLog.e(TAG, "JSON exception on screenShot. " + e);
        }
    }

}
