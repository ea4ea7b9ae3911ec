/*
 * Turns a refused request's session code into the app-wide broadcast that the screens' base
 * activity handles: 1000 (no or unknown token) -> "token error", 1001 (logged in on another
 * device) -> "action_token_tip". Other codes are left to the caller.
 */
package cn.briretix.yxt.http.base;

import android.content.Intent;

import cn.briretix.yxt.util.app.YxtAppUtil;

public class ErrorHandler {

    public static final int TOKEN_ERROR = 1000;
    public static final int TOKEN_TIP = 1001;

    public void dealError(int code) {
        if (code == TOKEN_ERROR) {
            YxtAppUtil.INSTANCE.getContext().sendBroadcast(new Intent("token error"));
        } else if (code == TOKEN_TIP) {
            YxtAppUtil.INSTANCE.getContext().sendBroadcast(new Intent("action_token_tip"));
        }
    }
}
