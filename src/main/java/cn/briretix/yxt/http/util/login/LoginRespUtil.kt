/*
 * Manages the logged-in user as a process-wide cache backed by a JSON copy saved through SpUtil.
 * setUserInfo writes the cache, HttpConfig.token and the stored copy together. getUser fills an
 * empty cache from the stored copy on demand. Every getter and permission check goes through
 * getUser first, so any of them can trigger that restore. Edits either change only the cached
 * object or, in applyUserBaseInfo and applyGrade, write it back with saveUserInfo.
 */
package cn.briretix.yxt.http.util.login

import cn.briretix.yxt.http.api.response.LoginResp
import cn.briretix.yxt.http.api.response.UserBaseInfoResp
import cn.briretix.yxt.http.base.HttpConfig
import cn.briretix.yxt.http.model.TUserType
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.sp.SpUtil
import com.google.gson.Gson
import kotlin.jvm.JvmStatic

/**
 * 登录数据管理类
 *
 */
object LoginRespUtil {

    /**
     * 用户类型：老师或班主任
     */
    const val USER_TYPE_TEACHER = "teacher"

    /**
     * 用户类型：学生
     */
    const val USER_TYPE_STUDENT = "student"

    /**
     * 保存用户信息 key
     */
    private const val SAVE_USER_INFO = "userInfo"

    /**
     * Org ids below this fall back to the user's own org in getValidOrgIdOrUserOrgId.
     */
    private const val MIN_VALID_ORG_ID = 1L

    /**
     * Null means either logged out or not yet restored from storage. getUser covers both cases by
     * retrying the restore.
     */
    private var user: LoginResp? = null
    /**
     * Created lazily by saveUserInfo and restoreUserInfo, and dropped again on logout.
     */
    private var gson: Gson? = null
    private const val TAG = "LoginRespUtil"

    // 保存用户信息
    @JvmStatic
    fun setUserInfo(user: LoginResp?) {
        // On logout the token is cleared and saveUserInfo stores an empty string under the key,
        // because user is already null.
        if (user == null) {
            LoginRespUtil.user = null
            HttpConfig.token = null
            saveUserInfo()
            gson = null
        } else {
            // Both login-name fields are aligned before anything is stored. The per-user store is
            // keyed by loginName, falling back to loginname, and is set up before the save.
            normalizeLoginName(user)
            LoginRespUtil.user = user
            HttpConfig.token = user.access_token
            SpUtil.initUserSp(HttpConfig.appContext, user.loginName ?: user.loginname)
            saveUserInfo()
        }
    }

    @JvmStatic
    fun getUser(): LoginResp? {
        // When nothing is stored, user stays null and every later call reads storage again.
        if (user == null) {
            restoreUserInfo()
        }
        if (user == null) {
            YXTLog.d(TAG, "getUser is null")
        }
        return user
    }

    /**
     * 保存用户信息
     */
    @JvmStatic
    fun saveUserInfo() {
        if (gson == null) {
            gson = Gson()
        }
        if (null == user) {
            YXTLog.d(TAG, "getUser is null")
        }
        // A missing user is saved as an empty string rather than by removing the key.
        SpUtil.setUserInfo(SAVE_USER_INFO, if (null != user) gson!!.toJson(user) else "")
    }

    /**
     * 恢复用户信息
     */
    @JvmStatic
    private fun restoreUserInfo() {
        // Only a non-null stored string is parsed. If parsing yields null, the token is cleared.
        val userInfo = SpUtil.getUserInfo(SAVE_USER_INFO)
        if (userInfo != null) {
            if (gson == null) {
                gson = Gson()
            }
            user = gson!!.fromJson(userInfo, LoginResp::class.java)
            user?.let { normalizeLoginName(it) }
            if (user == null) {
                HttpConfig.token = null
            } else {
                HttpConfig.token = user?.access_token
                // Mirrors setUserInfo, so a restored session gets the same token and per-user
                // store as a fresh login.
                SpUtil.initUserSp(HttpConfig.appContext, user?.loginName ?: user?.loginname)
            }
        }
    }

    /**
     * Copies whichever spelling is non-blank into the blank one. For example, loginName "" and
     * loginname "abc" both become "abc". If both are blank, nothing changes.
     */
    private fun normalizeLoginName(user: LoginResp) {
        if (user.loginName.isNullOrBlank() && !user.loginname.isNullOrBlank()) {
            user.loginName = user.loginname
        }
        if (user.loginname.isNullOrBlank() && !user.loginName.isNullOrBlank()) {
            user.loginname = user.loginName
        }
    }


    /**
     * 获取 Token
     *
     * @return token 字符串
     */
    @JvmStatic
    fun getToken(): String {
        // getUser is called for its restore side effect; the cached field is read afterwards.
        return if (getUser() == null) "" else user?.access_token ?: ""
    }

    /**
     * 获取用户ID
     *
     * @return  ID
     */
    @JvmStatic
    fun getBriretixUserId(): Int {
        // Returns -1 both when there is no user and when myid is null.
        return if (getUser() == null) -1 else user?.myid ?: -1
    }

    /**
     * 设置用户名
     *
     * @param name 用户名
     */
    @JvmStatic
    fun setName(name: String?) {
        // Changes only the cached object. The stored copy is updated only when saveUserInfo runs
        // later.
        if (getUser() == null) return
        user?.name = name
    }

    /**
     * 获取用户名
     *
     * @return 用户名
     */
    @JvmStatic
    fun getName(): String {
        return if (getUser() == null) "" else user?.name ?: ""
    }

    /**
     * 设置用户昵称
     *
     * @param nickName 用户昵称
     */
    @JvmStatic
    fun setNickName(nickName: String?) {
        if (getUser() == null) return
        user?.nickName = nickName
    }

    /**
     * 获取用户昵称
     *
     * @return 用户昵称
     */
    @JvmStatic
    fun getNickName(): String {
        return if (getUser() == null) "" else user?.nickName ?: ""
    }

    /**
     * 应用用户基本信息并持久化
     */
    @JvmStatic
    fun applyUserBaseInfo(info: UserBaseInfoResp) {
        // Most fields are overwritten only when the response has a value. nickName is always
        // assigned, so a null nickName becomes an empty string.
        val current = getUser() ?: return
        info.name?.let { current.name = it }
        current.nickName = info.nickName.orEmpty()
        info.mobile?.let { current.mobile = it }
        info.getmCode()?.let { current.setmCode(it) }
        info.email?.let { current.email = it }
        info.school?.let { current.school = it }
        info.city?.let { current.city = it }
        info.state?.let { current.state = it }
        saveUserInfo()
    }

    /**
     * 应用年级信息到当前用户并持久化
     *
     * @return 年级名称，找不到对应年级时返回 null
     */
    @JvmStatic
    fun applyGrade(gradeId: Int?, gradeNames: List<String>?, gradeIds: List<Int>?): String? {
        if (gradeId == null || gradeNames == null || gradeIds == null) {
            return null
        }
        // gradeIds and gradeNames are read as parallel lists. With ids [3,4], names ["A","B"] and
        // gradeId 4, the index is 1 and the result is "B". An unknown id gives index -1, getOrNull
        // returns null, and so does the method.
        val gradeName = gradeNames.getOrNull(gradeIds.indexOf(gradeId)) ?: return null
        val current = getUser() ?: return gradeName
        // The profile is stored as "name;id", for example "B;4". It is saved only when it changed.
        // Without a user, the name is still returned but nothing is stored.
        val profile = "$gradeName;$gradeId"
        if (current.profile != profile) {
            current.profile = profile
            saveUserInfo()
        }
        return gradeName
    }

    /**
     * 获取用户头像URL
     *
     * @return URL
     */
    @JvmStatic
    fun getAvatarUrl(): String {
        return if (getUser() == null) "" else user?.avatarUrl ?: ""
    }

    /**
     * 获取用户登录名
     *
     * @return 用户登录名 or 空串
     */
    @JvmStatic
    fun getUserLoginName(): String {
        // Prefers loginName unless it is blank, then loginname, then an empty string.
        return if (getUser() == null) "" else user?.loginName?.takeIf { it.isNotBlank() }
            ?: user?.loginname ?: ""
    }

    /**
     * 获取邮箱
     *
     * @return 邮箱 or 空串
     */
    @JvmStatic
    fun getEmail(): String {
        return if (getUser() == null) "" else user?.email ?: ""
    }

    /**
     * 获取用户所属机构ID
     *
     * @return 机构ID or 0
     */
    @JvmStatic
    fun getUserOrgId(): Int {
        return if (getUser() == null) 0 else user?.org_id ?: 0
    }

    /**
     * 在调用方传入 org_id 时优先使用，无效时回退用户所属 org_id
     */
    @JvmStatic
    fun getValidOrgIdOrUserOrgId(orgId: Long): Long {
        // For example, orgId 0 returns the user's org_id, while orgId 5 returns 5.
        return if (orgId < MIN_VALID_ORG_ID) getUserOrgId().toLong() else orgId
    }

    /**
     * 获取学校
     *
     */
    @JvmStatic
    fun getSchool(): String {
        return if (getUser() == null) "" else user?.school ?: ""
    }

    /**
     * 是否能建班
     *
     */
    @JvmStatic
    fun canBuildClass(): Boolean {
        if (getUser() == null) return false
        // Requires the teacher mytype, a userType other than 302 and bit 1 set in powers.
        return user != null && isTeacherOrAssistant()
                && user?.userType != 302
                && user?.powers?.and(1) != 0
    }


    /**
     * 是否有1对1视频权限
     */
    @JvmStatic
    fun video1to1(): Boolean {
        if (getUser() == null) {
            return false
        }
        // Tests bit 8 of powers.
        return user?.powers?.and(8) != 0
    }

    /**
     * 是否有小班视频权限
     */
    @JvmStatic
    fun video1to6(): Boolean {
        if (getUser() == null) {
            return false
        }
        // Tests bit 0x40 of powers.
        return user?.powers?.and(0x40) != 0
    }

    /**
     * 是否是老师
     *
     */
    @JvmStatic
    fun isTeacher(): Boolean {
        if (getUser() == null) {
            return false
        }
        // Teachers and assistants share the teacher mytype. userType tells the assistant apart.
        return !isAssistant() && isTeacherOrAssistant()
    }

    @JvmStatic
    fun isTeacherOrAssistant(): Boolean {
        if (getUser() == null) return false
        return user != null && TUserType.TEACHER.value == user?.mytype
    }

    // 老师或助理返回 0，其余返回 1
    @JvmStatic
    fun getUserType(): Int {
        // Yields 0 for teacher or assistant, 1 for everyone else, including when there is no user.
        return if (isTeacherOrAssistant()) 0 else 1
    }

    @JvmStatic
    fun getUserTypeString(): String {
        return if (isTeacherOrAssistant()) "t" else "s"
    }

    /**
     * 是否是助理
     *
     */
    @JvmStatic
    fun isAssistant(): Boolean {
        if (getUser() == null) return false
        return getUser()?.userType == TUserType.ASSISTANT.value
    }

    /**
     * 是否是学生
     */
    @JvmStatic
    fun isStudent(): Boolean {
        if (getUser() == null) {
            // With no user, the guest flag decides, so a guest counts as a student.
            return SpUtil.getBoolean("KEY_GUEST_MODE", false)
        }
        return getUser()?.userType == TUserType.STUDENT.value
    }

    @JvmStatic
    fun enableHideStudentLoginName(): Boolean {
        if (getUser() == null) {
            return false
        }
        // Tests bit 0x4000 of powers.
        return user?.powers?.and(0x4000) != 0
    }

    fun hasInvitePermission(): Boolean {
        if (getUser() == null) return false
        // Tests bit 2 of powers.
        return (getUser()!!.powers and 2) == 2
    }
}
