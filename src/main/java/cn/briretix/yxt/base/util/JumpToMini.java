/*
 * Pays an order in a WeChat mini program in two steps. checkMiniIDAndToPay fetches the mini
 * program id on an io thread and, back on the main thread, hands it to toMini. toMini opens a
 * weixin deep link with the order number in its query. Each failure along the way ends in the same
 * pay-error toast.
 */
package cn.briretix.yxt.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.briretix.yxt.base.R;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.response.PayWxMiniIdResp;
import cn.briretix.yxt.util.logger.YXTLog;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * 订单转到微信小程序支付：先向服务器要小程序 id，再用微信的小程序链接打开支付页。
 * 没有配置小程序或没装微信时提示无法支付。
 */
public class JumpToMini {

    private static final String TAG = "JumpToMini";

    public static void checkMiniIDAndToPay(Context context, String orderSn) {
        RetrofitHelper.getService().getPayWxMiniId()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    // A nonzero code or an empty id counts as no mini program configured.
                    if (resp.getCode() != 0 || TextUtils.isEmpty(resp.miniId)) {
                        ToastUtil.showShort(context, R.string.web_pay_error);
                    } else {
                        toMini(context, orderSn, resp.miniId);
                    }
                }, error -> {
                    YXTLog.e(TAG, "getPayWxMiniId failed: " + error);
                    ToastUtil.showShort(context, R.string.web_pay_error);
                });
    }

    public static void toMini(Context context, String orderSn, String miniId) {
        // Each part is encoded on its own, so orderSn=A1 travels as query=orderSn%3DA1 and its =
        // does not split the outer link.
        Uri uri = Uri.parse("weixin://dl/business/?appid=" + Uri.encode(miniId)
                + "&path=" + Uri.encode("pages/pay/index") + "&query=" + Uri.encode("orderSn=" + orderSn));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Throws when no app handles the weixin scheme, for example when WeChat is not
            // installed.
            context.startActivity(intent);
        } catch (Exception e) {
            YXTLog.e(TAG, "open mini program failed: " + e);
            ToastUtil.showShort(context, R.string.web_pay_error);
        }
    }
}
