/*
 * Registers the app's Flutter plugins on each engine, as the Flutter tool's generated registrant
 * does: the RTC plugin (prtcw), the MP3 recorder and the common native pickers. FlutterEngine
 * calls registerWith when it is created.
 */
package io.flutter.plugins;

import android.util.Log;

import androidx.annotation.NonNull;

import cn.briretix.mp3_recorder.Mp3RecorderPlugin;
import cn.briretix.prtcw.PrtcwPlugin;
import cn.briretix.upime_common_native.UpimeCommonNativePlugin;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new PrtcwPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin prtcw, cn.briretix.prtcw.PrtcwPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new Mp3RecorderPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin mp3_recorder, cn.briretix.mp3_recorder.Mp3RecorderPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new UpimeCommonNativePlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin upime_common_native, cn.briretix.upime_common_native.UpimeCommonNativePlugin", e);
        }
    }
}
