/*
 * Stand-in for com.umeng.message.UmengNotifyClickActivity of the Umeng push SDK (not the
 * library): the activity a tapped push notification opens. The message comes as JSON in the
 * intent extra "body"; it is handed to onMessage after onCreate (or onNewIntent) has returned, as
 * the SDK hands it over once it has parsed the intent.
 */
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengNotifyClickActivity extends Activity {
    public static final String EXTRA_BODY = "body";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deliver(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        deliver(intent);
    }

    private void deliver(Intent intent) {
        String body = intent == null ? null : intent.getStringExtra(EXTRA_BODY);
        if (body == null) {
            return;
        }
        try {
            final UMessage message = new UMessage(new JSONObject(body));
            mainHandler.post(() -> onMessage(message));
        } catch (JSONException e) {
            Log.e("UmengNotifyClick", "Unreadable push message", e);
        }
    }

    public void onMessage(UMessage msg) {
    }
}
