/*
 * Reads the first element of a web page's download request and checks that a name and url are
 * present and that download is allowed. If so, it queues that one file through DownloadFileManager
 * into the app-specific external Downloads folder. download and downloadPDF differ only in the
 * subfolder. Toasts report the start, the finish or a failure, and malformed JSON is only logged.
 */
package cn.briretix.yxt.base.download;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.Collections;

import cn.briretix.yxt.base.R;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.util.logger.YXTLog;

/**
 * 网页的下载请求：[{"file": "{name, url, allowAccess?, allowDownload?}", "showSystemDownload": bool}]。
 * 允许下载的文件存到应用的下载目录（pdf 放在 pdf 子目录），开始和结束都提示。
 */
public class WebDownloadDataUtil {

    private static final String TAG = "WebDownloadDataUtil";

    public void download(String params, Activity activity) {
        // An empty subDir puts the file straight into the Downloads folder.
        start(params, activity, "");
    }

    public void downloadPDF(String params, Activity activity) {
        start(params, activity, "pdf");
    }

    private void start(String params, Activity activity, String subDir) {
        try {
            JSONObject item = new JSONArray(params).getJSONObject(0);
            Object fileValue = item.get("file");
            // "file" may be a nested object or a JSON string holding one; both are accepted.
            JSONObject file = fileValue instanceof JSONObject ? (JSONObject) fileValue : new JSONObject(fileValue.toString());
            String name = file.optString("name", "");
            String url = file.optString("url", "");
            // A missing allowDownload counts as allowed; only an explicit false, or an empty name
            // or url, shows the not-allowed toast.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name) || !file.optBoolean("allowDownload", true)) {
                ToastUtil.showShort(activity, R.string.download_not_allowed);
                return;
            }
            File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), subDir);
            DownloadFileBean bean = new DownloadFileBean();
            bean.setName(name);
            bean.setUrl(url);
            // Only the last path segment of name is kept, so "a/b/report.pdf" is saved as
            // report.pdf directly in the target folder.
            bean.setAbsolutePath(new File(dir, new File(name).getName()).getAbsolutePath());
            ToastUtil.showShort(activity, R.string.download_started);
            DownloadFileManager.getInstance().downloadFile(Collections.singletonList(bean), new DownloadFileManager.DownloadListener() {
                @Override
                public void onSuccess() {
                    ToastUtil.showShort(activity, activity.getString(R.string.download_finished, name));
                }

                @Override
                public void onFailed(int code, DownloadFileBean bean) {
                    ToastUtil.showShort(activity, R.string.download_failed);
                }

                @Override
                public void onProgress(Integer progress) {
                }
            });
        } catch (Exception e) {
            YXTLog.e(TAG, "download params error: " + e);
        }
    }
}
