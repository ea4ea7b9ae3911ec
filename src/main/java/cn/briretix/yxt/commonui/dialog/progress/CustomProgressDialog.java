/*
 * Builds the app's waiting dialog (LoadingDialog) with a text under the spinner; the caller shows
 * and dismisses it. showProgress false leaves the spinner out.
 */
package cn.briretix.yxt.commonui.dialog.progress;

import android.content.Context;

import cn.briretix.yxt.commonui.dialog.loading.LoadingDialog;

public final class CustomProgressDialog {

    private CustomProgressDialog() {
    }

    public static LoadingDialog getMyDialog(Context context, String tips, boolean showProgress) {
        return LoadingDialog.loading(context, tips, showProgress);
    }

    public static LoadingDialog getMyDialog(Context context, int tipsRes, boolean showProgress) {
        return getMyDialog(context, context.getString(tipsRes), showProgress);
    }
}
