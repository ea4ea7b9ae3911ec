/*
 * Tells the user that the network is not there, when a save could not reach the server.
 */
package cn.briretix.yxt.base.liveclass.upload

import android.content.Context
import cn.briretix.yxt.base.R
import cn.briretix.yxt.commonui.toast.ToastUtil

fun Context.reportNetworkUnavailable() {
    ToastUtil.showShort(this, R.string.network_failed)
}
