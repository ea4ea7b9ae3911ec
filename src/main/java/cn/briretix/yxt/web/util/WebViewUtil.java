/*
 * Static helpers the web view clients share: sorting a URL before it loads (own server or third
 * party, PDF or not), opening a URL in an outside browser, and recovering from a failed load. On a
 * host lookup, connect or timeout error for a URL under the primary API route, handleWebViewError
 * switches to the backup route through EnvUtil. It then hands both roots to the callback, which
 * can rewrite the URL with replaceUrlHost.
 */
package cn.briretix.yxt.web.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebViewClient;

import java.util.Locale;

import cn.briretix.yxt.http.util.EnvUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import com.briretix.util.BriretixProp;

/**
 * 内核实现共用的 url 判断与加载失败处理。
 */
public class WebViewUtil {

    private static final String TAG = "WebViewUtil";

    /**
     * Called synchronously from handleWebViewError; both roots are equal when no backup route
     * exists.
     */
    public interface OnRouteSwitchedCallback {
        void onSuccess(String oldRoot, String newRoot);
    }

    /** 不是本应用服务器（单页、接口、资源主机）的网页，即第三方壳地址。 */
    public static boolean isThirdPartyShellUrl(String url) {
        if (url == null || !(url.startsWith("http:") || url.startsWith("https:"))) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String own : new String[]{BriretixProp.getSinglePagePath(), BriretixProp.getOem_server(),
                BriretixProp.getRealoem_server(), EnvUtil.getMainApiRoute()}) {
            if (!TextUtils.isEmpty(own) && host.equals(Uri.parse(own).getHost())) {
                return false;
            }
        }
        return true;
    }

    /** 指向 pdf 文件的链接交给浏览器下载。 */
    public static boolean isPdfDownloadUrl(String url) {
        if (url == null || !(url.startsWith("http:") || url.startsWith("https:"))) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        // Only the path counts, so ".pdf" inside the query doesn't match, and ".PDF" does.
        return path != null && path.toLowerCase(Locale.ROOT).endsWith(".pdf");
    }

    public static void openFileInBrowser(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            YXTLog.e(TAG, "openFileInBrowser failed: " + e);
        }
    }

    /** 把 url 中的旧线路根地址换成新线路。 */
    public static String replaceUrlHost(String url, String oldRoot, String newRoot) {
        if (url == null || TextUtils.isEmpty(oldRoot) || !url.startsWith(oldRoot)) {
            return url;
        }
        return newRoot + url.substring(oldRoot.length());
    }

    /**
     * 主线路连不上（域名解析、连接、超时）时切到备用线路并回调，其余错误只记日志。
     */
    public static void handleWebViewError(Activity activity, int errorCode, String description,
                                          OnRouteSwitchedCallback callback, String url) {
        if (errorCode != WebViewClient.ERROR_HOST_LOOKUP && errorCode != WebViewClient.ERROR_CONNECT
                && errorCode != WebViewClient.ERROR_TIMEOUT) {
            return;
        }
        String env = EnvUtil.getLoginEnv(activity);
        String oldRoot = EnvUtil.getPrimaryApiRoute(env);
        if (url == null || TextUtils.isEmpty(oldRoot) || !url.startsWith(oldRoot)) {
            return;
        }
        String newRoot = EnvUtil.getBackupApiRoute(env);
        // Without a backup, the server setting is left alone and the callback still runs, with the
        // same root twice.
        if (TextUtils.isEmpty(newRoot)) {
            newRoot = oldRoot;
        } else {
            EnvUtil.updateOemSever(newRoot, true);
        }
        YXTLog.i(TAG, "route switched " + oldRoot + " -> " + newRoot + " (" + description + ")");
        if (callback != null) {
            callback.onSuccess(oldRoot, newRoot);
        }
    }
}
