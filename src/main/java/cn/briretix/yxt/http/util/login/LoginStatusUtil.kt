/*
 * Derives login state from LoginRespUtil's cached user and the "KEY_GUEST_MODE" flag in SpUtil. A
 * real user always overrides the guest flag. Guest mode is offered only for listed OEM values.
 * Auto login depends only on which credentials are stored.
 */
package cn.briretix.yxt.http.util.login

import android.text.TextUtils
import cn.briretix.yxt.util.sp.SpUtil
import com.briretix.util.BriretixProp
import kotlin.jvm.JvmStatic

/**
 * 游客模式/登录状态统一判断
 */
object LoginStatusUtil {
    /**
     * Compared case-insensitively with BriretixProp.getOem(). A null OEM never matches.
     */
    private val GUEST_MODE_OEM_LIST = listOf("jtjy", "qrj")

    /**
     * 是否真实登录用户（不含游客）
     */
    @JvmStatic
    fun isRealUser(): Boolean = LoginRespUtil.getUser() != null

    /**
     * 当前是否游客身份：
     *  - 已登录用户一律 false
     *  - 无真实用户且游客标记=true → true
     */
    @JvmStatic
    fun isGuest(): Boolean = if (LoginRespUtil.getUser() != null) false
        else SpUtil.getBoolean("KEY_GUEST_MODE", false)

    /**
     * 写入游客标记（enable=true 时同时清除当前用户）
     */
    @JvmStatic
    fun setGuestMode(enable: Boolean) {
        // The user is cleared before the flag is written, so isGuest returns the new flag value
        // instead of false. Disabling leaves the user untouched.
        if (enable) LoginRespUtil.setUserInfo(null)
        SpUtil.saveBooleanApply("KEY_GUEST_MODE", enable)
    }

    /**
     * 当前构建版本是否允许游客模式
     */
    @JvmStatic
    fun isGuestModeEnabled(): Boolean {
        val oem = BriretixProp.getOem() ?: return false
        return GUEST_MODE_OEM_LIST.any { it.equals(oem, true) }
    }

    /**
     * 是否允许自动登录（手机快速登录 or 账号密码）
     */
    @JvmStatic
    fun canAutoLogin(): Boolean {
        // —— 手机号一键登录三件套 ——
        val phone = SpUtil.getPhoneLoginRequestNum("")
        val reqId = SpUtil.getPhoneLoginRequestId("")
        val reqToken = SpUtil.getPhoneLoginRequestToken("")

        // The phone route needs all three stored values to be non-empty. Either this route or the
        // account route is enough.
        val canPhone = !phone.isNullOrEmpty() && !reqId.isNullOrEmpty() && !reqToken.isNullOrEmpty()
        // —— 账号密码（MD5） ——
        val loginName = SpUtil.getLoginName()
        val pwdMd5 = SpUtil.getPwdMd5()
        val canAccount = !TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(pwdMd5)

        return canPhone || canAccount
    }
}
