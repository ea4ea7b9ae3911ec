/*
 * Sends a new message through the app's service (sendMessage): to chosen receivers (toIds) or to
 * every student of a class (groupId), with the pictures and files attached to it. Used by the pad
 * dialog (PadSendMsgDialog) and the phone screen (CreateMsgFragment).
 */
package com.briretix.student.lib.msg.send

import android.content.Context
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.SendMessageReq
import cn.briretix.yxt.util.logger.YXTLog
import com.briretix.student.lib.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

object MessageSender {

    private const val TAG = "MessageSender"

    /** Sends one message per request; [done] runs on the main thread once all were accepted. */
    fun send(context: Context, requests: List<SendMessageReq>, done: () -> Unit) {
        Observable.fromIterable(requests)
            .concatMap { RetrofitHelper.getService().sendMessage(it) }
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                ToastUtil.showShort(context, R.string.message_send_success)
                done()
            }, {
                YXTLog.e(TAG, "send failed: ${it.message}")
                ToastUtil.showShort(context, R.string.message_send_fail)
            })
    }
}
