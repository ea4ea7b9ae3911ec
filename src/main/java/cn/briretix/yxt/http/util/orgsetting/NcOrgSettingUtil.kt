/*
 * Keeps one organization setting response in memory and also in SpUtil as Gson JSON under a single
 * key. Saving or clearing updates both copies, and reading fills the memory copy from storage on a
 * miss. isEnableMall goes through that lazy read, so it is false when nothing is stored.
 */
package cn.briretix.yxt.http.util.orgsetting

import cn.briretix.yxt.http.api.response.OrgSettingResp
import cn.briretix.yxt.util.sp.SpUtil
import com.google.gson.Gson

object NcOrgSettingUtil {
    private const val KEY_NC_ORG_SETTING = "KEY_NC_ORG_SETTING"
    private var cachedNcOrgSettingResp: OrgSettingResp? = null

    @JvmStatic
    fun saveNcOrgSetting(resp: OrgSettingResp?) {
        cachedNcOrgSettingResp = resp
        if (resp != null) {
            SpUtil.saveStringApply(KEY_NC_ORG_SETTING, Gson().toJson(resp))
        } else {
            SpUtil.saveStringApply(KEY_NC_ORG_SETTING, "")
        }
    }

    fun getNcOrgSettingResp(): OrgSettingResp? {
        if (cachedNcOrgSettingResp == null) {
            // An empty stored string, as written by clear or by saving null, leaves the cache
            // null. A parse failure is only logged and the cache stays null, so the next call
            // tries to read it again.
            val storedJson = SpUtil.getString(KEY_NC_ORG_SETTING) ?: ""
            if (storedJson.isNotEmpty()) {
                try {
                    cachedNcOrgSettingResp =
                        Gson().fromJson(storedJson, OrgSettingResp::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return cachedNcOrgSettingResp
    }

    @JvmStatic
    fun clear() {
        cachedNcOrgSettingResp = null
        SpUtil.saveStringApply(KEY_NC_ORG_SETTING, "")
    }

    /**
     * 是否启用
     * 机构配置里面的商城开关
     */
    @JvmStatic
    val isEnableMall: Boolean
        get() {
            val ncOrgSettingResp = getNcOrgSettingResp()
            return ncOrgSettingResp?.isEnableMall ?: false
        }
}
