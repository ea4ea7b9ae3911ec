/*
 * Static handlers for the page bridge. Each one parses its params, a JSON array, through
 * firstObject and reads one field. It then either acts on the device (media volume, brightness
 * through BrightnessUtil, deleting a file through FileUtils) or sends a value back to the page's
 * callback cb through JsUtil.exeWinRecordCallbackFromBgThread. Every failure, including malformed
 * params, is caught and logged, so no handler throws to its caller.
 */
package cn.briretix.yxt.web.jsb;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cn.briretix.yxt.util.file.FileUtils;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.system.BrightnessUtil;
import cn.briretix.yxt.web.js.JsUtil;
import cn.briretix.yxt.web.wrapper.IWebViewWrapper;

/**
 * 页面桥接的公共实现：系统音量（1-100）、屏幕亮度（0-1）、删除文件、写日志。
 * 参数都是 JSON 数组，第一项是对象或对象的 JSON 文本。
 */
public class JsbUtil {

    private static final String TAG = "JsbUtil";

    /**
     * Accepts both forms of the first element: a JSONObject is used as it is, and anything else is
     * parsed from its toString(). An empty array makes get(0) throw, which each caller catches and
     * logs.
     */
    private static JSONObject firstObject(String params) throws Exception {
        JSONArray array = new JSONArray(params);
        Object first = array.get(0);
        return first instanceof JSONObject ? (JSONObject) first : new JSONObject(first.toString());
    }

    private static AudioManager audio(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** ["{"volume":1-100}"] 设置媒体音量。 */
    public static void changeSystemVolume(Activity activity, String params) {
        try {
            // A missing volume becomes -1 and leaves the volume unchanged, and a value above 100
            // is capped to 100.
            int volume = firstObject(params).optInt("volume", -1);
            if (volume < 0) {
                return;
            }
            AudioManager am = audio(activity);
            int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Scales 1-100 onto the stream's own range and rounds, so with a max of 15, volume 50
            // gives round(7.5) = 8. Flags 0 sets the level without showing the system volume
            // panel.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(Math.min(volume, 100) * max / 100f), 0);
        } catch (Exception e) {
            YXTLog.e(TAG, "changeSystemVolume: " + e);
        }
    }

    /** ["{"cb":"回调"}"] 回调 {volume: 0-100}。 */
    public static void getSystemVolume(Activity activity, IWebViewWrapper webView, String params) {
        try {
            String cb = firstObject(params).optString("cb", "");
            AudioManager am = audio(activity);
            int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Reverses the scaling above, so level 8 of 15 reports round(53.3) = 53. A max of 0
            // reports 0 instead of dividing by zero.
            int volume = max <= 0 ? 0 : Math.round(am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100f / max);
            Map<String, Object> map = new HashMap<>();
            map.put("volume", volume);
            JsUtil.exeWinRecordCallbackFromBgThread(activity, webView, cb, new JSONObject(map));
        } catch (Exception e) {
            YXTLog.e(TAG, "getSystemVolume: " + e);
        }
    }

    /** ["{"brightness":0-1}"] 设置屏幕亮度。 */
    public static void changeSystemBrightness(Activity activity, String params) {
        try {
            // A missing or negative brightness is ignored, and a value over 1.0 is capped to 1.0.
            double brightness = firstObject(params).optDouble("brightness", -1);
            if (brightness < 0) {
                return;
            }
            BrightnessUtil.INSTANCE.setBrightness(activity, (float) Math.min(brightness, 1.0));
        } catch (Exception e) {
            YXTLog.e(TAG, "changeSystemBrightness: " + e);
        }
    }

    /** ["{"cb":"回调"}"] 回调 {brightness: 0-1}。 */
    public static void getSystemBrightness(Activity activity, IWebViewWrapper webView, String params) {
        try {
            String cb = firstObject(params).optString("cb", "");
            Map<String, Object> map = new HashMap<>();
            map.put("brightness", BrightnessUtil.INSTANCE.getFloatBrightness(activity));
            JsUtil.exeWinRecordCallbackFromBgThread(activity, webView, cb, new JSONObject(map));
        } catch (Exception e) {
            YXTLog.e(TAG, "getSystemBrightness: " + e);
        }
    }

    /** ["{"path":"文件路径"}"] 删除本地文件。 */
    public static void deleteFile(String params) {
        try {
            String path = firstObject(params).optString("path", "");
            if (!TextUtils.isEmpty(path)) {
                FileUtils.deleteFile(path, true);
            }
        } catch (Exception e) {
            YXTLog.e(TAG, "deleteFile: " + e);
        }
    }

    /** ["{"content":"日志内容"}"] 页面日志写入本地日志。 */
    public static void writeLog(String params) {
        try {
            YXTLog.i("WebLog", firstObject(params).optString("content", ""));
        } catch (Exception e) {
            // When params can't be parsed, its raw text is logged instead, and "null" when params
            // is null.
            YXTLog.i("WebLog", String.valueOf(params));
        }
    }
}
