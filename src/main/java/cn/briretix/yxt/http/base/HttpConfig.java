/*
 * The session values every request needs: the access token of the logged-in user (set by
 * LoginRespUtil, null when nobody is logged in) and the application Context (set by
 * MainApplication at start).
 */
package cn.briretix.yxt.http.base;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpConfig {

    public static String token;

    public static Context appContext;

    /** The token ready to be put into a URL query; empty when nobody is logged in. */
    public static String getEncodeToken() {
        if (token == null) {
            return "";
        }
        try {
            return URLEncoder.encode(token, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return token;
        }
    }
}
