package cn.briretix.yxt.base.p403;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.briretix.yxt.base.activity.ThirdPartyPageActivity;
import cn.briretix.yxt.web.url.SingleUrlGetter;
import cn.briretix.yxt.web.url.WebViewParams;

/**
 * The P403 recorder for a teacher's answer to a homework (extras zyId, iszyj_label): the
 * single-page app's "recorder" page, hosted like a third-party page.
 */
public class P403RecorderActivity extends ThirdPartyPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("zyId", getIntent().getStringExtra("zyId"));
        query.put("iszyj_label", getIntent().getBooleanExtra("iszyj_label", false));
        query.put("publishAnswer", true);
        getIntent().putExtra("third_party_page_url",
                SingleUrlGetter.commonWebViewUrl(new WebViewParams("recorder", query)));
        super.onCreate(savedInstanceState);
    }
}
