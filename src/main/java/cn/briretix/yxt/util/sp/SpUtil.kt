/*
 * The app's persisted settings, kept in SharedPreferences. Three files are used:
 * - "yxt_sp": the general store (flags, environment and server choices, the saved session);
 * - "briretix_sp": the store behind the *Briretix helpers (client info, per-feature choices);
 * - "yxt_user_<loginName>": the current user's own store, chosen by initUserSp at login.
 * Every read and write goes through the application Context from YxtAppUtil, so YxtAppUtil
 * .initAppContext must have run first (MainApplication does it before anything else).
 */
package cn.briretix.yxt.util.sp

import android.content.Context
import android.content.SharedPreferences
import cn.briretix.yxt.util.app.YxtAppUtil
import java.util.UUID

object SpUtil {

    private const val SP_NAME = "yxt_sp"
    private const val SP_NAME_BRIRETIX = "briretix_sp"
    /**
     * The current user's file name is this prefix plus his login name, so login name t100 reads
     * and writes the file yxt_user_t100.
     */
    private const val SP_USER_PREFIX = "yxt_user_"

    private const val KEY_LOGIN_NAME = "login_name"
    private const val KEY_UNIQUE_LOGIN_NAME = "unique_login_name"
    private const val KEY_SINGLE_PAGE = "single_page"
    private const val KEY_HIDE_COURSE_MASTERED = "hide_course_mastered"
    private const val KEY_EYE_PROTECT_OPEN = "eye_protect_open"
    private const val KEY_EYE_PROTECT_HOUR = "eye_protect_hour"
    /**
     * Kept as an int, while org_id below holds a String under its own key; a reader of this key
     * must use getInt, since SharedPreferences throws ClassCastException when the stored type
     * differs.
     */
    private const val KEY_LAST_LOGIN_ORGID = "last_login_orgid"
    private const val KEY_ORG_ID = "org_id"
    private const val KEY_DEVICE_UUID = "device_uuid"
    private const val KEY_HAS_CHECK_DEVICE = "has_check_device"
    private const val KEY_PLAY_BACKGROUND = "play_background_switch"
    private const val KEY_CLASS_SEARCH_TAB_STUDENT = "class_search_tab_is_student"
    private const val KEY_ROLE = "role"
    private const val KEY_NICK_NAME = "nick_name"
    private const val KEY_IMG_URL_PRE = "img_url_pre"
    private const val KEY_REMOTE_LOGIN = "remote_login"
    private const val KEY_REGISTER_ABLE = "register_able"
    private const val KEY_PHONE_LOGIN_REQUEST_TOKEN = "phone_login_request_token"
    private const val KEY_PHONE_LOGIN_REQUEST_NUM = "phone_login_request_num"
    private const val KEY_PHONE_LOGIN_REQUEST_ID = "phone_login_request_id"
    private const val KEY_CATA_ID = "cata_id"
    private const val KEY_PWD_MD5 = "pwd_md5"
    private const val KEY_USE_CHROMIUM_CORE = "use_chromium_core"
    /**
     * Prefix only: the login name is appended, giving one counter per user inside the general
     * store, e.g. teacher_group_num_t100.
     */
    private const val KEY_TEACHER_GROUP_NUM = "teacher_group_num_"
    /**
     * Prefix only: the URL is appended, so each URL keeps its own length; a null URL makes the key
     * update_total_length_null.
     */
    private const val KEY_UPDATE_TOTAL_LENGTH = "update_total_length_"

    /** The per-user store's login name, set by initUserSp; null until a user logs in. */
    private var userSpName: String? = null

    private fun sp(): SharedPreferences =
        YxtAppUtil.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    private fun briretixSp(): SharedPreferences =
        YxtAppUtil.getContext().getSharedPreferences(SP_NAME_BRIRETIX, Context.MODE_PRIVATE)

    /**
     * Picks the file name in order: the name set by initUserSp in this process, then the login
     * name persisted in the general store (which outlives a restart), then an empty string, which
     * opens the file yxt_user_.
     */
    private fun userSp(): SharedPreferences {
        val name = userSpName ?: getLoginName() ?: ""
        return YxtAppUtil.getContext().getSharedPreferences(SP_USER_PREFIX + name, Context.MODE_PRIVATE)
    }

    // ---- general store ----

    fun getString(key: String): String? = sp().getString(key, null)

    /**
     * Putting a null String is the same as removing the key in SharedPreferences, so a later
     * getString returns null; each String setter below that passes its value straight through
     * behaves the same way.
     */
    fun saveStringApply(key: String, value: String?) = sp().edit().putString(key, value).apply()

    fun getBoolean(key: String, defValue: Boolean): Boolean = sp().getBoolean(key, defValue)

    /**
     * Also the write behind MainRecreateGuardSp.clear and DeviceUtil's pad flag, which pass their
     * own keys into this general store.
     */
    fun saveBooleanApply(key: String, value: Boolean) = sp().edit().putBoolean(key, value).apply()

    /** Badge flags ("action show news ZY", ...), written by MainApplication.setShowNews. */
    fun getShowNews(key: String): Boolean = sp().getBoolean(key, false)

    /**
     * Reads the same general store as getString, so a key written through either pair is seen by
     * both.
     */
    fun getUserInfo(key: String): String? = sp().getString(key, null)

    fun setUserInfo(key: String, value: String?) = sp().edit().putString(key, value).apply()

    /**
     * Gives an empty string, not null, when the key is absent; the elvis only satisfies the
     * nullable platform return type.
     */
    fun getLoginEnv(key: String): String = sp().getString(key, "") ?: ""

    fun getSinglePage(): String = sp().getString(KEY_SINGLE_PAGE, "") ?: ""

    /**
     * A null argument is stored as an empty string instead of removing the key, so getSinglePage
     * reads back an empty string either way.
     */
    fun setSinglePage(singlePage: String?) = sp().edit().putString(KEY_SINGLE_PAGE, singlePage ?: "").apply()

    /**
     * Written in this object only by initUserSp; null until a login has been recorded.
     */
    fun getLoginName(): String? = sp().getString(KEY_LOGIN_NAME, null)

    fun getUniqueLoginName(): String? = sp().getString(KEY_UNIQUE_LOGIN_NAME, null)

    fun setUniqueLoginName(uniqueLoginName: String?) =
        sp().edit().putString(KEY_UNIQUE_LOGIN_NAME, uniqueLoginName).apply()

    fun getOrgId(): String? = sp().getString(KEY_ORG_ID, null)

    fun setOrgId(orgId: String?) = sp().edit().putString(KEY_ORG_ID, orgId).apply()

    fun setLastLoginOrgid(orgId: Int) = sp().edit().putInt(KEY_LAST_LOGIN_ORGID, orgId).apply()

    fun setRole(role: Int) = sp().edit().putInt(KEY_ROLE, role).apply()

    fun setNickName(nickName: String?) = sp().edit().putString(KEY_NICK_NAME, nickName).apply()

    fun setImgUrlPre(imgUrlPre: String?) = sp().edit().putString(KEY_IMG_URL_PRE, imgUrlPre).apply()

    fun setRemoteLogin(remoteLogin: Int) = sp().edit().putInt(KEY_REMOTE_LOGIN, remoteLogin).apply()

    fun setRegisterAble(registerAble: Boolean) = sp().edit().putBoolean(KEY_REGISTER_ABLE, registerAble).apply()

    /**
     * The default comes back whenever the key is absent, including after a null was set, since
     * that removed it; the number and id below follow the same pattern.
     */
    fun getPhoneLoginRequestToken(defValue: String): String =
        sp().getString(KEY_PHONE_LOGIN_REQUEST_TOKEN, defValue) ?: defValue

    fun setPhoneLoginRequestToken(value: String?) =
        sp().edit().putString(KEY_PHONE_LOGIN_REQUEST_TOKEN, value).apply()

    fun getPhoneLoginRequestNum(defValue: String): String =
        sp().getString(KEY_PHONE_LOGIN_REQUEST_NUM, defValue) ?: defValue

    fun setPhoneLoginRequestNum(value: String?) =
        sp().edit().putString(KEY_PHONE_LOGIN_REQUEST_NUM, value).apply()

    fun getPhoneLoginRequestId(defValue: String): String =
        sp().getString(KEY_PHONE_LOGIN_REQUEST_ID, defValue) ?: defValue

    fun setPhoneLoginRequestId(value: String?) =
        sp().edit().putString(KEY_PHONE_LOGIN_REQUEST_ID, value).apply()

    /**
     * A random id made once per installation and kept from then on; the login requests send it
     * as the device id.
     */
    fun getDeviceUUID(): String {
        val stored = sp().getString(KEY_DEVICE_UUID, null)
        // An empty stored value is treated like a missing one and replaced with a new id.
        if (!stored.isNullOrEmpty()) {
            return stored
        }
        // UUID.randomUUID gives the 36-character hyphenated form, which
        // DeviceUUIDUtils.getDeviceUUID passes on as is, unlike its getUUID that strips the
        // hyphens.
        val uuid = UUID.randomUUID().toString()
        // Stored before returning, so each later call in the same process finds the in-memory
        // value and returns the same id even before the disk write ends.
        sp().edit().putString(KEY_DEVICE_UUID, uuid).apply()
        return uuid
    }

    /** True once DeviceUtil.setIsPad has recorded the device type. */
    fun getHasCheckDevice(): Boolean = sp().getBoolean(KEY_HAS_CHECK_DEVICE, false)

    /**
     * DeviceUtil.setIsPad calls this with true right after storing the pad flag.
     */
    fun setHasCheckDevice(checked: Boolean) = sp().edit().putBoolean(KEY_HAS_CHECK_DEVICE, checked).apply()

    @JvmStatic
    fun isHideCourseMastered(): Boolean = sp().getBoolean(KEY_HIDE_COURSE_MASTERED, false)

    @JvmStatic
    fun setHideCourseMastered(hide: Boolean) = sp().edit().putBoolean(KEY_HIDE_COURSE_MASTERED, hide).apply()

    @JvmStatic
    fun isEyeProtectOpen(): Boolean = sp().getBoolean(KEY_EYE_PROTECT_OPEN, false)

    @JvmStatic
    fun setEyeProtectOpen(open: Boolean) = sp().edit().putBoolean(KEY_EYE_PROTECT_OPEN, open).apply()

    /** Hours of use before the eye-protection reminder; 2 until the user picks another value. */
    @JvmStatic
    fun getEyeProtectHour(): Float = sp().getFloat(KEY_EYE_PROTECT_HOUR, 2f)

    /**
     * getEyeProtectHour returns 2 only while nothing is stored; any stored value, even 0, wins.
     */
    @JvmStatic
    fun setEyeProtectHour(hour: Float) = sp().edit().putFloat(KEY_EYE_PROTECT_HOUR, hour).apply()

    @JvmStatic
    fun getPlayBackgroundSwitch(): Boolean = sp().getBoolean(KEY_PLAY_BACKGROUND, false)

    @JvmStatic
    fun setPlayBackgroundSwitch(on: Boolean) = sp().edit().putBoolean(KEY_PLAY_BACKGROUND, on).apply()

    /**
     * Unlike the other flags here, this one defaults to true when unset.
     */
    @JvmStatic
    fun getClassSearchTabIsStudent(): Boolean = sp().getBoolean(KEY_CLASS_SEARCH_TAB_STUDENT, true)

    @JvmStatic
    fun setClassSearchTabIsStudent(isStudent: Boolean) =
        sp().edit().putBoolean(KEY_CLASS_SEARCH_TAB_STUDENT, isStudent).apply()

    /**
     * The tag is the key itself in the general store, so a tag equal to a fixed key such as
     * login_name would overwrite that setting.
     */
    fun getSearchHistory(tag: String, defValue: String): String = sp().getString(tag, defValue) ?: defValue

    fun setSearchHistory(tag: String, history: String?) = sp().edit().putString(tag, history).apply()

    fun getLessonSkinId(key: String): Int = sp().getInt(key, 0)

    fun setLessonSkinId(key: String, skinId: Int) = sp().edit().putInt(key, skinId).apply()

    /**
     * Getter and setter differ in name but build the same key from KEY_TEACHER_GROUP_NUM and the
     * login name, e.g. teacher_group_num_t100; a user with nothing stored reads 0.
     */
    fun getTeachingGroupNum(loginName: String): Int = sp().getInt(KEY_TEACHER_GROUP_NUM + loginName, 0)

    fun setTeacherGroupNum(loginName: String, num: Int) =
        sp().edit().putInt(KEY_TEACHER_GROUP_NUM + loginName, num).apply()

    fun setUpdateTotalLength(url: String?, totalLength: Long) =
        sp().edit().putLong(KEY_UPDATE_TOTAL_LENGTH + url, totalLength).apply()

    /** MD5 of the logged-in user's password, kept for the password rules and pages that ask for it. */
    fun getPwdMd5(): String = sp().getString(KEY_PWD_MD5, "") ?: ""

    /**
     * A null hash removes the key, after which getPwdMd5 returns an empty string.
     */
    fun setPwdMd5(pwdMd5: String?) = sp().edit().putString(KEY_PWD_MD5, pwdMd5).apply()

    /** The Polyv category that uploaded videos go into; empty when none was given. */
    fun getCataId(): String = sp().getString(KEY_CATA_ID, "") ?: ""

    /** Whether web pages use the embedded chromium core instead of the system WebView. */
    fun isUseChromiumCore(): Boolean = sp().getBoolean(KEY_USE_CHROMIUM_CORE, false)

    fun setUseChromiumCore(use: Boolean) = sp().edit().putBoolean(KEY_USE_CHROMIUM_CORE, use).apply()

    // ---- server slots, one per OEM family and environment code (see EnvUtil) ----

    private fun server(key: String): String = sp().getString(key, "") ?: ""
    /**
     * A null value is stored as an empty string rather than removing the key, so each slot getter
     * returns an empty string for both unset and cleared slots.
     */
    private fun setServer(key: String, value: String?) = sp().edit().putString(key, value ?: "").apply()

    /**
     * Keys follow oem_server_<family>_<env>: yxt, ai and hx each have seven environments and yg
     * has two; getter and setter repeat the same literal, so both must change together or the slot
     * splits in two.
     */
    fun getOemServerYxtDebug() = server("oem_server_yxt_debug")
    fun setOemServerYxtDebug(v: String?) = setServer("oem_server_yxt_debug", v)
    fun getOemServerYxtTest() = server("oem_server_yxt_test")
    fun setOemServerYxtTest(v: String?) = setServer("oem_server_yxt_test", v)
    fun getOemServerYxtInter() = server("oem_server_yxt_inter")
    fun setOemServerYxtInter(v: String?) = setServer("oem_server_yxt_inter", v)
    fun getOemServerYxtUsa() = server("oem_server_yxt_usa")
    fun setOemServerYxtUsa(v: String?) = setServer("oem_server_yxt_usa", v)
    fun getOemServerYxtGray() = server("oem_server_yxt_gray")
    fun setOemServerYxtGray(v: String?) = setServer("oem_server_yxt_gray", v)
    fun getOemServerYxtFtest() = server("oem_server_yxt_ftest")
    fun setOemServerYxtFtest(v: String?) = setServer("oem_server_yxt_ftest", v)
    fun getOemServerYxtRelease() = server("oem_server_yxt_release")
    fun setOemServerYxtRelease(v: String?) = setServer("oem_server_yxt_release", v)

    fun getOemServerAiDebug() = server("oem_server_ai_debug")
    fun setOemServerAiDebug(v: String?) = setServer("oem_server_ai_debug", v)
    fun getOemServerAiTest() = server("oem_server_ai_test")
    fun setOemServerAiTest(v: String?) = setServer("oem_server_ai_test", v)
    fun getOemServerAiInter() = server("oem_server_ai_inter")
    fun setOemServerAiInter(v: String?) = setServer("oem_server_ai_inter", v)
    fun getOemServerAiUsa() = server("oem_server_ai_usa")
    fun setOemServerAiUsa(v: String?) = setServer("oem_server_ai_usa", v)
    fun getOemServerAiGray() = server("oem_server_ai_gray")
    fun setOemServerAiGray(v: String?) = setServer("oem_server_ai_gray", v)
    fun getOemServerAiFtest() = server("oem_server_ai_ftest")
    fun setOemServerAiFtest(v: String?) = setServer("oem_server_ai_ftest", v)
    fun getOemServerAiRelease() = server("oem_server_ai_release")
    fun setOemServerAiRelease(v: String?) = setServer("oem_server_ai_release", v)

    fun getOemServerHxDebug() = server("oem_server_hx_debug")
    fun setOemServerHxDebug(v: String?) = setServer("oem_server_hx_debug", v)
    fun getOemServerHxTest() = server("oem_server_hx_test")
    fun setOemServerHxTest(v: String?) = setServer("oem_server_hx_test", v)
    fun getOemServerHxInter() = server("oem_server_hx_inter")
    fun setOemServerHxInter(v: String?) = setServer("oem_server_hx_inter", v)
    fun getOemServerHxUsa() = server("oem_server_hx_usa")
    fun setOemServerHxUsa(v: String?) = setServer("oem_server_hx_usa", v)
    fun getOemServerHxGray() = server("oem_server_hx_gray")
    fun setOemServerHxGray(v: String?) = setServer("oem_server_hx_gray", v)
    fun getOemServerHxFtest() = server("oem_server_hx_ftest")
    fun setOemServerHxFtest(v: String?) = setServer("oem_server_hx_ftest", v)
    fun getOemServerHxRelease() = server("oem_server_hx_release")
    fun setOemServerHxRelease(v: String?) = setServer("oem_server_hx_release", v)

    fun getOemServerYgDebug() = server("oem_server_yg_debug")
    fun setOemServerYgDebug(v: String?) = setServer("oem_server_yg_debug", v)
    fun getOemServerYgRelease() = server("oem_server_yg_release")
    fun setOemServerYgRelease(v: String?) = setServer("oem_server_yg_release", v)

    // ---- the briretix store ----

    @JvmOverloads
    fun getStringBriretix(key: String, defValue: String = ""): String =
        briretixSp().getString(key, defValue) ?: defValue

    /**
     * A null value removes the key, so getStringBriretix then returns its default, an empty string
     * unless the caller passes another.
     */
    fun saveStringApplyBriretix(key: String, value: String?) = briretixSp().edit().putString(key, value).apply()

    @JvmOverloads
    fun getBoolenBriretix(key: String?, defValue: Boolean = false): Boolean = briretixSp().getBoolean(key, defValue)

    fun saveBoolenApplyBriretix(key: String?, value: Boolean) = briretixSp().edit().putBoolean(key, value).apply()

    @JvmOverloads
    fun getIntBriretix(key: String, defValue: Int = 0): Int = briretixSp().getInt(key, defValue)

    fun saveIntApplyBriretix(key: String, value: Int) = briretixSp().edit().putInt(key, value).apply()

    fun getFloatBriretix(key: String, defValue: Float): Float = briretixSp().getFloat(key, defValue)

    fun saveFloatApplyBriretix(key: String, value: Float) = briretixSp().edit().putFloat(key, value).apply()

    /**
     * After removal each Briretix getter returns the default it is called with.
     */
    fun removeBriretix(key: String) = briretixSp().edit().remove(key).apply()

    // ---- the current user's store ----

    /**
     * Makes loginName the current user: his own store is used from now on, and getLoginName
     * returns him.
     */
    fun initUserSp(context: Context?, loginName: String?) {
        // A null login name becomes an empty string, which is non-null, so userSp then opens
        // yxt_user_ instead of falling back to the persisted name.
        userSpName = loginName ?: ""
        // Persisting the name lets userSp find the same user's file after a restart, when
        // userSpName starts as null again; a null name removes the key.
        sp().edit().putString(KEY_LOGIN_NAME, loginName).apply()
    }

    /**
     * Writes to whichever user file initUserSp selected last; a later initUserSp with another name
     * leaves the earlier user's values in his own file.
     */
    fun saveUserSpString(key: String, value: String?) = userSp().edit().putString(key, value).apply()

    fun getUserSpStringByKey(key: String): String? = userSp().getString(key, null)
}
