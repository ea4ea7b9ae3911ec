package cn.briretix.yxt.base.p403;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.briretix.yxt.base.activity.ThirdPartyPageActivity;
import cn.briretix.yxt.web.url.SingleUrlGetter;
import cn.briretix.yxt.web.url.WebViewParams;

/**
 * Opens the P403 player and recorder. Both are pages of the single-page app ("player" and "recorder");
 * the intent's extras (P403_COMMON_FILE_ID, P403_LOCAL, p403index, assignUpime, punch_clock ...) go
 * into the page's query, and the page is hosted by ThirdPartyPageActivity.
 */
public class WebWrapperUtil {

    public static void startP403Player(Context context, Intent intent) {
        start(context, "player", intent);
    }

    public static void startP403Player(Context context, String fileId, String name, int timestamp) {
        Intent intent = new Intent();
        intent.putExtra("P403_COMMON_FILE_ID", fileId);
        intent.putExtra("name", name);
        intent.putExtra("timestamp", timestamp);
        start(context, "player", intent);
    }

    public static void startP403Record(Context context, Intent intent) {
        start(context, "recorder", intent);
    }

    private static void start(Context context, String page, Intent extras) {
        Map<String, Object> query = new LinkedHashMap<>();
        Bundle bundle = extras == null ? null : extras.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                query.put(key, bundle.get(key));
            }
        }
        Intent intent = new Intent(context, ThirdPartyPageActivity.class);
        intent.putExtra("third_party_page_url", SingleUrlGetter.commonWebViewUrl(new WebViewParams(page, query)));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
