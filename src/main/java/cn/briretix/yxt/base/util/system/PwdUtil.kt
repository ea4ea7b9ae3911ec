/*
 * Checks a new password and its confirmation for a password change, and picks the string resource
 * that explains the first rule that fails. One of two rule sets applies, chosen on each call by
 * the platform check. The AI rules check length and reject the default password. The other rules
 * check length plus PasswordUtil's character rule. Each isInputValid overload returns true exactly
 * when its getErrorTipResId twin returns null, so each pair must be changed together. The default
 * password is recognised only by its MD5 digest.
 */
package cn.briretix.yxt.base.util.system

import android.content.Context
import android.text.TextUtils

import androidx.annotation.StringRes

import cn.briretix.yxt.base.R
import cn.briretix.yxt.util.app.YxtAppUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.sp.SpUtil
import cn.briretix.yxt.util.string.PasswordUtil

import com.briretix.util.MD5

object PwdUtil {
    private const val TAG = "PwdUtil"

    /**
     * The platform is read again and logged on every call, so the rule set follows the current
     * state and is never cached here.
     */
    private fun useAiPasswordRule(): Boolean {
        val useAiPasswordRule = YxtAppUtil.isAiPlatform()
        YXTLog.i(TAG, "useAiPasswordRule=$useAiPasswordRule")
        return useAiPasswordRule
    }

    /**
     * 校验修改密码输入是否有效
     * @param newPwd 新密码，必须
     * @param confirmPwd 确认密码，必须
     * @return true-有效
     */
    @JvmStatic
    fun isInputValid(newPwd: String?, confirmPwd: String?): Boolean {
        if (useAiPasswordRule()) {
            if (PasswordUtil.isInvalidLengthForAiWen(newPwd) || PasswordUtil.isInvalidLengthForAiWen(confirmPwd)) {
                return false
            }
            if (isDefaultPwd(newPwd)) {
                return false
            }
        } else {
            // Only newPwd goes through the character rule; confirmPwd only needs a valid length,
            // because the equality check below makes it identical to newPwd whenever the result is
            // true.
            if (PasswordUtil.isInvalidLengthForBriretix(newPwd) || PasswordUtil.isInvalidLengthForBriretix(confirmPwd) || !PasswordUtil.isValidPassword(newPwd)) {
                return false
            }
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            return false
        }
        return true
    }

    /**
     * 校验修改密码输入是否有效
     * @param pwd 原密码，可选
     * @param newPwd 新密码，必须
     * @param confirmPwd 确认密码，必须
     * @return true-有效
     */
    @JvmStatic
    fun isInputValid(pwd: String?, newPwd: String?, confirmPwd: String?): Boolean {
        if (useAiPasswordRule()) {
            if (PasswordUtil.isInvalidLengthForAiWen(newPwd) || PasswordUtil.isInvalidLengthForAiWen(confirmPwd)) {
                return false
            }
            if (isDefaultPwd(newPwd)) {
                return false
            }
        } else {
            if (PasswordUtil.isInvalidLengthForBriretix(newPwd) || PasswordUtil.isInvalidLengthForBriretix(confirmPwd) || !PasswordUtil.isValidPassword(newPwd)) {
                return false
            }
        }
        // Rejects reusing the current password; Kotlin == compares contents, and a null pwd never
        // equals a non-null newPwd.
        if (newPwd == pwd) {
            return false
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            return false
        }
        return true
    }

    /**
     * 获取修改密码时的错误文案
     * @param newPwd 新密码，必须
     * @param confirmPwd 确认密码，必须
     * @return 错误提示文案资源id，为空不提示
     */
    @StringRes
    @JvmStatic
    fun getErrorTipResId(newPwd: String?, confirmPwd: String?): Int? {
        // Rules are checked in a fixed order and only the first failure is reported: length, then
        // the default password (AI rules) or the character rule, then the confirmation mismatch.
        // For example, a newPwd that is too short and also differs from confirmPwd yields the
        // length tip, not the mismatch tip.
        @StringRes var tipRes: Int? = null
        if (useAiPasswordRule()) {
            if (PasswordUtil.isInvalidLengthForAiWen(newPwd) || PasswordUtil.isInvalidLengthForAiWen(confirmPwd)) {
                tipRes = R.string.newpwd_length
            } else if (isDefaultPwd(newPwd)) {
                tipRes = R.string.newpwd_equals_default
            }
        } else {
            if (PasswordUtil.isInvalidLengthForBriretix(newPwd) || PasswordUtil.isInvalidLengthForBriretix(confirmPwd) || !PasswordUtil.isValidPassword(newPwd)) {
                tipRes = R.string.tip_cryptographic_rule
            }
        }
        if (tipRes == null && !TextUtils.equals(newPwd, confirmPwd)) {
            tipRes = R.string.newpwd_not_equals_confirmpwd
        }
        return tipRes
    }

    /**
     * 获取修改密码时的错误文案
     * @param pwd 原密码，可选
     * @param newPwd 新密码，必须
     * @param confirmPwd 确认密码，必须
     * @return 错误提示文案资源id，为空不提示
     */
    @StringRes
    @JvmStatic
    fun getErrorTipResId(pwd: String?, newPwd: String?, confirmPwd: String?): Int? {
        @StringRes var tipRes: Int? = null
        if (useAiPasswordRule()) {
            if (PasswordUtil.isInvalidLengthForAiWen(newPwd) || PasswordUtil.isInvalidLengthForAiWen(confirmPwd)) {
                tipRes = R.string.newpwd_length
            } else if (isDefaultPwd(newPwd)) {
                tipRes = R.string.newpwd_equals_default
            }
        } else {
            if (PasswordUtil.isInvalidLengthForBriretix(newPwd) || PasswordUtil.isInvalidLengthForBriretix(confirmPwd) || !PasswordUtil.isValidPassword(newPwd)) {
                tipRes = R.string.tip_cryptographic_rule
            }
        }
        // Matching the original password takes priority over a confirmation mismatch, in the same
        // order as the three-argument isInputValid.
        if (tipRes == null) {
            if (newPwd == pwd) {
                tipRes = R.string.newpwd_equals_originpwd
            } else if (!TextUtils.equals(newPwd, confirmPwd)) {
                tipRes = R.string.newpwd_not_equals_confirmpwd
            }
        }
        return tipRes
    }

    /**
     * 获取密码提示
     */
    @JvmStatic
    fun getPwdTip(context: Context): CharSequence {
        val pwdTip: CharSequence
        if (useAiPasswordRule()) {
            pwdTip = context.getString(R.string.pwd_suggestion)
        } else {
            // Uses the same rule text as the error tip, behind a prefix, so the hint and the error
            // describe the same rule.
            pwdTip = context.getString(R.string.prefix_tip_cryptographic_rule) + context.getString(R.string.tip_cryptographic_rule)
        }
        return pwdTip
    }

    /**
     * 默认密码的MD5
     */
    private const val PASSWORD = "2121d81000784cbd8761223a18abdfeb"

    /**
     * 判断特定密码是否是默认密码
     */
    private fun isDefaultPwd(newPwd: String?): Boolean {
        // Hashes the candidate and compares it with the digest constant, so the default password
        // is matched without keeping its plain form.
        return MD5.getMD5(newPwd) == PASSWORD
    }

    /**
     * 判断当前登录的用户密码是否是默认密码
     */
    @JvmStatic
    fun isDefaultPwd(): Boolean {
        // Compares the digest saved by SpUtil directly with the constant, so it matches only when
        // that digest is stored in the same text form; a missing saved digest gives false.
        return TextUtils.equals(SpUtil.getPwdMd5(), PASSWORD)
    }
}
