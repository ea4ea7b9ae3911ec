/*
 * Helpers that read and build URL query strings and rewrite the http scheme. Each method works
 * only on its own input and keeps no state.
 */
package cn.briretix.yxt.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * <br>類の説明：uri相关常用方法工具类
 */
public class UriUtil {

    private UriUtil() {

    }

    public static String getQuery(String url, String query) {
        // The fixed base plus '?' makes the whole argument parse as the query. So url "a=1&b=2"
        // with query "b" returns "2".
        Uri uri = Uri.parse("https://www.app.example?" + url);
        return uri.getQueryParameter(query);
    }


    /**
     * 将map转换成url
     *
     * @param map
     * @return
     */
    public static String mapToUrl(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String s : map.keySet()) {
            // 清除掉空的表单元素
            if (TextUtils.isEmpty(s)) {
                continue;
            } else {
                // Each pair gets a trailing '&', which the substring below cuts off. {a=1, b=2}
                // becomes "a=1&b=2", in the map's iteration order.
                sb.append(s).append("=").append(map.get(s)).append("&");
            }

        }
        // If no key is usable, the result is null rather than an empty string.
        if (TextUtils.isEmpty(sb)) {
            return null;
        }
        return sb.substring(0, sb.lastIndexOf("&"));
    }

    public static String getUrlValue(String url, String key) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Without a '?', indexOf gives -1 and the start becomes 0, so the whole url is scanned.
        String str = url.substring(url.indexOf("?") + 1);
        String result = "";
        for (String s : str.split("&")) {
            if (s.startsWith(key + "=")) {
                String[] pair = s.split("=");
                // Only the text between the first and second '=' is returned. "x?a=1&b=2" with key
                // "b" gives "2".
                result = pair.length > 1 ? pair[1] : "";
                break;
            }
        }

        return result;
    }

    /**
     * Converts an http:// URL to https:// for use in the embedded WebView.
     */
    public static String toHttpsSchemeForEmbeddedWebView(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String trimmed = url.trim();
        if (trimmed.regionMatches(true, 0, "http://", 0, 7)) {
            return "https://" + trimmed.substring(7);
        }
        return trimmed;
    }

    public static Map<String,String> parseQueryParameters(Uri uri) {
        Map<String,String> paramMap = new HashMap<>();
        String query = uri.getQuery();
        if(query!=null){
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                String[] keyValue = pair.split("=");
                // Pairs without exactly one '=' are dropped, and a repeated key keeps its last
                // value.
                if(keyValue.length==2){
                    paramMap.put(keyValue[0],keyValue[1]);
                }
            }
        }
        return paramMap;
    }
}
