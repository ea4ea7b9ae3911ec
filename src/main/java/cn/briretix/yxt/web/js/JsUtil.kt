/*
 * Builds JavaScript snippets and runs them in a page's web view so native code can notify the
 * page. Results are delivered by calling the page's __record_callback with a callback name and
 * optional arguments, and other events call named window functions. Most methods log, then skip
 * the script when the web view is null. Arguments are spliced into the script text as-is unless
 * the method quotes them, so unquoted ones must already be valid JavaScript. The FromBgThread
 * variants hand the call to the activity's UI thread with runOnUiThread.
 */
package cn.briretix.yxt.web.js

import android.app.Activity
import android.webkit.ValueCallback
import android.webkit.WebView

import cn.briretix.yxt.util.logger.ProgressLogThrottler
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.web.wrapper.IWebViewWrapper

import com.google.gson.Gson

import java.io.File

import kotlin.jvm.JvmStatic

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

object JsUtil {
    /**
     * Log tag taken from the class's simple name, i.e. JsUtil.
     */
    private val TAG = JsUtil::class.java.simpleName

    @JvmStatic
    fun exeNativeBack(webView: IWebViewWrapper?, callback: ValueCallback<String>? = null) {}

    @JvmStatic
    fun exeRecordCallback(webView: IWebViewWrapper?, callback: String?) {
        YXTLog.i(TAG, "exeRecordCallback, webview: $webView, callback: $callback.")
        if (webView != null) {
            // The callback is inserted unquoted, so the page evaluates it as an expression; a null
            // callback becomes the text null.
            webView.evaluateJavascript("javascript:__record_callback($callback);", null)
        }
    }

    @JvmStatic
    fun exeRecordCallback2(webView: IWebViewWrapper?, callback: String?) {
        YXTLog.i(TAG, "exeRecordCallback, webview: $webView, callback: $callback.")
        if (webView != null) {
            // Wraps the callback in single quotes so a plain name arrives as a string, e.g. abc
            // gives __record_callback('abc').
            webView.evaluateJavascript("javascript:__record_callback('$callback');", null)
        }
    }

    @JvmStatic
    fun exeRecordCallback(webView: IWebViewWrapper?, callback: String?, param: Any?) {
        YXTLog.i(TAG, "exeRecordCallback, webview: $webView, callback: $callback, param: $param.")
        if (webView != null) {
            // param is written through its toString: a JSONObject becomes an object literal and a
            // number stays a number, but a String must already be quoted.
            webView.evaluateJavascript("javascript:__record_callback($callback,$param);", null)
        }
    }

    @JvmStatic
    fun exeRecordCallback2(webView: IWebViewWrapper?, callback: String?, param: Any?) {
        YXTLog.i(TAG, "exeRecordCallback, webview: $webView, callback: $callback, param: $param.")
        if (webView != null) {
            webView.evaluateJavascript("javascript:__record_callback('$callback',$param);", null)
        }
    }

    @JvmStatic
    fun exeWinRecordCallback(webView: IWebViewWrapper?, callback: String?) {
        YXTLog.i(TAG, "exeWinRecordCallback, webview: $webView, callback: $callback.")
        if (webView != null) {
            // Passes the callback name as a double-quoted string and calls the function explicitly
            // on window.
            webView.evaluateJavascript("javascript:window.__record_callback(\"$callback\");", null)
        }
    }

    @JvmStatic
    fun exeWinRecordCallback(webView: IWebViewWrapper?, callback: String?, param: Any?) {
        YXTLog.i(TAG, "exeWinRecordCallback, webview: $webView, callback: $callback, param: $param.")
        if (webView != null) {
            webView.evaluateJavascript("javascript:window.__record_callback(\"$callback\",$param);", null)
        }
    }

    /**
     * 拍照批改成功回调：有服务器返回内容时作为第二个参数传入（JSON 对象/数组按 JSON 传，其他内容按字符串传），否则只传回调名。
     */
    @JvmStatic
    fun exeWinPigaiSuccCallback(webView: IWebViewWrapper?, pigaiCb: String?, pigaiResp: String?) {
        if (!pigaiResp.isNullOrEmpty()) {
            // Objects and arrays go through as JSON; any other text, including bare numbers or
            // true, is passed to JSONObject.quote. For example, {"a":1} arrives as an object,
            // while ok arrives as the string "ok".
            exeWinRecordCallback(webView, pigaiCb, toJsonLiteral(pigaiResp) ?: JSONObject.quote(pigaiResp))
        } else {
            exeWinRecordCallback(webView, pigaiCb)
        }
    }

    /** 批改窗关闭回调：返回内容是合法 JSON 时透传（去掉 \/ 转义），否则传 "back"。 */
    @JvmStatic
    fun exeWinPigaiCloseCallback(webView: IWebViewWrapper?, pigaiCb: String?, syncReturnJson: String?) {
        // Without a callback name there is nothing to call, so the page is not notified at all.
        if (pigaiCb.isNullOrEmpty()) {
            return
        }
        if (!syncReturnJson.isNullOrEmpty()) {
            try {
                // Only a JSON object parses here; an array or other text throws and falls back to
                // "back". Re-serialising escapes slashes as \/, which the replace undoes, so a URL
                // such as a/b reaches the page unescaped.
                val json = JSONObject(syncReturnJson).toString()
                exeWinRecordCallback(webView, pigaiCb, json.replace("\\/", "/"))
            } catch (ex: Exception) {
                YXTLog.e(TAG, "exeWinPigaiCloseCallback: $ex")
                // The quotes are part of the argument so the page receives the string back rather
                // than an identifier.
                exeWinRecordCallback(webView, pigaiCb, "\"back\"")
            }
        } else {
            exeWinRecordCallback(webView, pigaiCb, "\"back\"")
        }
    }

    /**
     * Returns the compact serialisation only when the text starts with a JSON object or array;
     * scalars and malformed input give null so the caller quotes them instead.
     */
    private fun toJsonLiteral(text: String): String? {
        return try {
            // nextValue reads just the first value, so text trailing a leading object or array is
            // dropped.
            when (val value = JSONTokener(text).nextValue()) {
                is JSONObject -> value.toString()
                is JSONArray -> value.toString()
                else -> null
            }
        } catch (ex: JSONException) {
            null
        }
    }

    @JvmStatic
    fun exeWinRecordCallbackFromBgThread(activity: Activity, webView: IWebViewWrapper?, cb: String, params: Any?) {
        // Serialised with Gson on the calling thread, so later changes to params are not seen;
        // null params serialise to the text null.
        val json = Gson().toJson(params)
        activity.runOnUiThread {
            exeWinRecordCallback(webView, cb, json)
        }
    }

    @JvmStatic
    fun exeWinRecordCallbackFromBgThread(activity: Activity, webView: IWebViewWrapper?, cb: String?, params: JSONObject) {
        // Here the JSONObject is turned into text only when the posted block runs, so changes made
        // to it before then do show up in the script.
        activity.runOnUiThread {
            exeWinRecordCallback(webView, cb, params)
        }
    }

    @JvmStatic
    fun exeWinRecordCallbackFromBgThread(activity: Activity, webView: IWebViewWrapper?, cb: String?, params: String?) {
        activity.runOnUiThread {
            // The string is spliced unquoted, so it must already be a valid JavaScript literal
            // such as JSON text.
            exeWinRecordCallback(webView, cb, params)
        }
    }

    @JvmStatic
    fun exeWinRecordCallback(webView: IWebViewWrapper?, callback: String?, param1: Any?, param2: Any?) {
        YXTLog.i(TAG, "exeWinRecordCallback, webview: $webView, callback: $callback, param1: $param1, param2: $param2.")
        if (webView != null) {
            // Both parameters are spliced unquoted after the double-quoted callback name.
            webView.evaluateJavascript("javascript:window.__record_callback(\"$callback\",$param1, $param2);", null)
        }
    }

    @JvmStatic
    fun exeWinRecordCallback2(webView: IWebViewWrapper?, callback: String?, param: Any?) {
        YXTLog.i(TAG, "exeWinRecordCallback, webview: $webView, callback: $callback, param: $param.")
        if (webView != null) {
            // Forces param into a double-quoted string, e.g. 5 arrives as "5" rather than a
            // number.
            webView.evaluateJavascript("javascript:window.__record_callback(\"$callback\",\"$param\");", null)
        }
    }

    @JvmStatic
    fun exeWinRecordFileCallback(webView: IWebViewWrapper?, callback: String?, filePath: String?) {
        // A null or empty path leaves file null, and a missing file gives size 0.
        val file = if (filePath != null && filePath.isNotEmpty()) File(filePath) else null
        val fileSize = if (file != null && file.exists()) file.length() else 0L
        // Only logged: the page still receives the callback, with size 0, and a null path appears
        // as the text "null".
        if (file == null || !file.exists()) {
            YXTLog.e(TAG, "exeWinRecordFileCallback file not found: $filePath")
        }
        YXTLog.i(TAG, "exeWinRecordFileCallback, callback: $callback, path: $filePath, size: $fileSize.")
        if (webView != null) {
            webView.evaluateJavascript("javascript:window.__record_callback(\"$callback\",\"$filePath\",$fileSize);", null)
        }
    }

    @JvmStatic
    fun exeWinRecordCallback(webView: WebView?, callback: String?, param: Any?) {
        YXTLog.i(TAG, "exeWinRecordCallback, webview: $webView, callback: $callback, param: $param.")
        if (webView != null) {
            // Same script as the IWebViewWrapper overload, for callers holding a platform WebView
            // directly.
            webView.evaluateJavascript("javascript:window.__record_callback(\"$callback\",$param);", null)
        }
    }

    @JvmStatic
    fun exeAppForeground(webView: IWebViewWrapper?) {
        YXTLog.i(TAG, "exeAppForeground, webview: $webView.")
        if (webView != null) {
            // There is no javascript: prefix here; in evaluated script that prefix parses as a
            // statement label, so both forms run the same.
            webView.evaluateJavascript("window.applicationEnterForeground();", null)
        }
    }

    @JvmStatic
    fun exeAppBackground(webView: IWebViewWrapper?) {
        YXTLog.i(TAG, "exeAppForeground, webview: $webView.")
        if (webView != null) {
            webView.evaluateJavascript("window.applicationEnterBackground();", null)
        }
    }

    @JvmStatic
    fun exeOnExamAntiCheatSwitch(
        webView: IWebViewWrapper?,
        phase: String,
        startTime: Long,
        endTime: Long? = null,
        reason: String? = null
    ) {
        if (webView == null) {
            YXTLog.w(TAG, "exeOnExamAntiCheatSwitch skip: webView null phase=$phase")
            return
        }
        // Building the detail as a JSONObject lets the serialiser escape phase and reason. For
        // example, phase start and startTime 1000 give
        // window.onExamAntiCheatSwitch({"phase":"start","startTime":1000});
        val detail = JSONObject()
            .put("phase", phase)
            .put("startTime", startTime)
        // reason and endTime are added only when present, so the page must treat them as optional.
        if (!reason.isNullOrEmpty()) {
            detail.put("reason", reason)
        }
        if (endTime != null) {
            detail.put("endTime", endTime)
        }
        val js = "window.onExamAntiCheatSwitch($detail);"
        YXTLog.i(TAG, "exeOnExamAntiCheatSwitch phase=$phase startTime=$startTime endTime=$endTime reason=$reason")
        // Exceptions from evaluation are logged instead of reaching the caller.
        try {
            webView.evaluateJavascript(js, null)
        } catch (e: Exception) {
            YXTLog.e(TAG, "exeOnExamAntiCheatSwitch", e)
        }
    }

    @JvmStatic
    fun exeWinOnKeyboardHeightChanged(webView: IWebViewWrapper?, height: Int) {
        YXTLog.i(TAG, "exeWinOnKeyboardHeightChanged, webview: $webView, height: $height.")
        if (webView != null) {
            // height is passed as a number.
            webView.evaluateJavascript("window.keyboardHeightDidChanged($height);", null)
        }
    }

    @JvmStatic
    fun exeWinNativeBack(webView: IWebViewWrapper?) {
        YXTLog.i(TAG, "exeWinNativeBack, webview: $webView.")
        if (webView != null) {
            webView.evaluateJavascript("window.nativeBack();", null)
        }
    }

    @JvmStatic
    fun exeNativeRotateListener(webView: IWebViewWrapper?, rotate: Int, isAutoRotateLocked: Boolean) {
        // Delegates with no result callback.
        exeNativeRotateListener(webView, rotate, isAutoRotateLocked, null)
    }

    @JvmStatic
    fun exeNativeRotateListener(webView: IWebViewWrapper?, rotate: Int, isAutoRotateLocked: Boolean, callback: ValueCallback<String>?) {
        YXTLog.i(TAG, "exeNativeRotateListener, webview: $webView, rotate: $rotate, isAutoRotateLocked: $isAutoRotateLocked.")
        if (webView != null) {
            // The result callback is forwarded to the wrapper's evaluateJavascript unchanged;
            // rotate and the lock flag arrive as a number and a boolean.
            webView.evaluateJavascript("window.nativeRotateListener(${rotate},${isAutoRotateLocked});", callback)
        }

    }

    @JvmStatic
    fun exeWinNativeBack(webView: IWebViewWrapper?, callback: ValueCallback<String>) {
        YXTLog.i(TAG, "exeWinNativeBack, webview: $webView.")
        if (webView != null) {
            // Same script as the one-argument overload, but lets the caller receive the evaluation
            // result.
            webView.evaluateJavascript("window.nativeBack();", callback)
        }
    }

    @JvmStatic
    fun exeWinNativeCourseBack(webView: IWebViewWrapper?) {
        YXTLog.i(TAG, "exeWinNativeCourseBack, webview: $webView.")
        if (webView != null) {
            webView.evaluateJavascript("window.nativeCourseBack();", null)
        }
    }

    @JvmStatic
    fun exeWinRefreshPage(webView: IWebViewWrapper?) {
        YXTLog.i(TAG, "exeWinRefreshPage, webview: $webView.")
        if (webView != null) {
            webView.evaluateJavascript("window.refreshPage()", null)
        }
    }

    @JvmStatic
    fun exeConsoleLog(webView: WebView?, log: String) {
        if (webView != null) {
            // JSONObject.quote escapes quotes, backslashes and line breaks, so any log text forms
            // one valid string literal.
            webView.evaluateJavascript("console.log(${JSONObject.quote(log)})", null)
        }
    }
    @JvmStatic
    fun exeWinUpdateZy(webView: IWebViewWrapper?) {
        YXTLog.i(TAG, "exeWinUpdateZy, webview: $webView.")
        if (webView != null) {
            webView.evaluateJavascript("window.updateZY();", null)
        }

    }

    @JvmStatic
    fun exeWinOnBeforeUnload(webView: IWebViewWrapper?) {
        YXTLog.i(TAG, "exeWinOnBeforeUnload, webview: $webView.")
        if (webView != null) {
            // If the page has not assigned a handler, window.onbeforeunload is null and the call
            // throws inside the page, not in native code.
            webView.evaluateJavascript("window.onbeforeunload()", null)
        }
    }

    @JvmStatic
    fun exeWinGoToMarketTeacherById(webView: IWebViewWrapper?, teacherId: String) {
        YXTLog.i(TAG, "exeWinGoToMarketTeacherById, webview: $webView, teacherId: $teacherId.")
        if (webView != null) {
            // teacherId is unquoted, so a numeric id arrives as a number and any other text is
            // evaluated as an expression.
            webView.evaluateJavascript("window.goToMarketTeacherById($teacherId);", null)
        }
    }

    @JvmStatic
    fun exeWinGoToMarketProducts(webView: IWebViewWrapper?, params: String) {
        YXTLog.i(TAG, "exeWinGoToMarketProducts, webview: $webView, params: $params.")
        if (webView != null) {
            // params must already be a JavaScript literal such as JSON text.
            webView.evaluateJavascript("window.goToMarketProducts($params);", null)
        }
    }

    @JvmStatic
    fun exeWinUpdateZipStatus(webView: IWebViewWrapper?, updateInfo: String) {
        YXTLog.i(TAG, "exeWinUpdateZipStatus, webview: $webView, updateInfo: $updateInfo.")
        if (webView != null) {
            // updateInfo is passed as a single-quoted string.
            webView.evaluateJavascript("window.updateZipStatus('$updateInfo');", null)
        }
    }

    @JvmStatic
    fun exeWinUpdateZipProgress(webView: IWebViewWrapper?, path: String, progress: Float) {
        // Maps the 0..1 fraction to a whole percent clamped to 0..100, e.g. 0.456 gives 45 and 1.2
        // gives 100. The percent is used only for logging, while the script still gets the raw
        // progress.
        val percent = (progress * 100).toInt().coerceIn(0, 100)
        // Logging is rate-limited per path by ProgressLogThrottler, which is also told whether the
        // download reached 100 percent.
        if (ProgressLogThrottler.forKey(path).shouldLog(percent, percent >= 100)) {
            YXTLog.i(TAG, "exeWinUpdateZipStatus, webview: $webView, path: $path, progress: $progress.")
        }
        // The path's key is removed once the download completes.
        if (percent >= 100) ProgressLogThrottler.removeKey(path)
        if (webView != null) {
            webView.evaluateJavascript("window.updateZipProgress('$path',$progress);", null)
        }
    }

    @JvmStatic
    fun exeWinShowContent(webView: IWebViewWrapper?, content: String) {
        YXTLog.i(TAG, "exeWinShowContent, webview: $webView, content: $content.")
        if (webView != null) {
            // Quoting makes the content one string literal whatever characters it holds.
            webView.evaluateJavascript("javascript:window.showContent(${JSONObject.quote(content)});", null)
        }
    }

    @JvmStatic
    fun exeWinRefreshDraftList(webView: IWebViewWrapper?, jsonArray: Any?) {
        YXTLog.i(TAG, "exeWinRefreshDraftList, webview: $webView, jsonArray: $jsonArray.")
        if (webView != null) {
            // The template converts the value to text first, so the page receives a string
            // containing the JSON rather than an array; null becomes the string "null".
            webView.evaluateJavascript("javascript:window.refreshDraftList(${JSONObject.quote("$jsonArray")});", null)
        }
    }

    @JvmStatic
    fun exeWinLivePageWillExit(webView: IWebViewWrapper?) {
        YXTLog.i(TAG, "exeWinLivePageWillExit, webview: $webView.")
        if (webView != null) {
            webView.evaluateJavascript("window.livePageWillExit();", null)
        }
    }

    @JvmStatic
    fun exeWinShowSourceTitle(webView: IWebViewWrapper?) {
        YXTLog.i(TAG, "exeWinShowSourceTitle, webview: $webView.")
        if (webView != null) {
            // The page's own document.title is read in the page and handed to
            // upimeNative_.showSourceTitle.
            webView.evaluateJavascript("javascript:window.upimeNative_.showSourceTitle(document.title);", null)
        }
    }

    @JvmStatic
    fun exeWinAnalysisOcr(webView: IWebViewWrapper?, content: String) {
        YXTLog.i(TAG, "exeWinAnalysisOcr, webview: $webView, content: $content.")
        if (webView != null) {
            // content is spliced unquoted and must be a valid JavaScript expression such as JSON
            // text.
            webView.evaluateJavascript("window.analysisOCR($content);", null)
        }
    }

    @JvmStatic
    fun exeWinUpdateUploadStatusFromBgThread(activity: Activity, webView: IWebViewWrapper?, params: Any?) {
        // Logging runs on the calling thread; only the script is deferred to the UI thread, with
        // params passed as a single-quoted string through its toString.
        YXTLog.i(TAG, "exeWinUpdateUploadStatusFromBgThread, webview: $webView, params: $params.")
        activity.runOnUiThread {
            if (webView != null) {
                webView.evaluateJavascript("window.updateUploadStatus('$params');", null)
            }
        }
    }
}
