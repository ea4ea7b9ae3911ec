/*
 * The meeting of a class could not be had: the user is told the server's reason.
 */
package cn.briretix.yxt.base.liveclass.util.enterclass

import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.http.api.response.ErrorResp

internal fun queryClassConfigFailed(errorResp: ErrorResp, manager: EnterClassManager) {
    ToastUtil.showShort(manager.mContext, errorResp.msg ?: errorResp.message)
}
