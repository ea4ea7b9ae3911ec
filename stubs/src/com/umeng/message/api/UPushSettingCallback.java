/*
 * Stand-in for com.umeng.message.api.UPushSettingCallback of the Umeng push SDK (not the
 * library): the answer to switching push on or off.
 */
package com.umeng.message.api;

public interface UPushSettingCallback {
    void onSuccess();

    void onFailure(String errCode, String errDesc);
}
