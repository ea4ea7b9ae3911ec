/*
 * Stand-in for com.tencent.tauth.IUiListener of the QQ open SDK (not the library): the outcome of
 * a share or sign-in.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
