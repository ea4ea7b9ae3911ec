/*
 * Stand-in for com.umeng.message.PushAgent of the Umeng push SDK (not the library). No push
 * service is reachable here: the agent keeps the on/off switch in the app's preferences and
 * confirms each change on the main looper, as the SDK confirms it after its service answers.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.api.UPushSettingCallback;

public class PushAgent {
    private static final String PREFERENCES = "umeng_push_stand_in";
    private static final String KEY_ENABLED = "push_enabled";
    private static PushAgent instance;

    private final SharedPreferences preferences;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PushAgent(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void enable(UPushSettingCallback callback) {
        setEnabled(true, callback);
    }

    public void disable(UPushSettingCallback callback) {
        setEnabled(false, callback);
    }

    private void setEnabled(boolean enabled, UPushSettingCallback callback) {
        preferences.edit().putBoolean(KEY_ENABLED, enabled).apply();
        if (callback != null) {
            mainHandler.post(callback::onSuccess);
        }
    }
}
