/*
 * The live-class entry for classes whose data is not kept apart by class: startUpimeById fetches
 * the meeting and the members of the class and hands them, with the organisation's settings, to
 * EnterClassManager.startUpime as StartUpParams. queryShieldWord starts the refresh of the
 * organisation's prohibited words for the board's chat.
 */
package cn.briretix.yxt.base.liveclass.util.enterclass

import android.content.Context
import cn.briretix.upime.WebviewObject
import cn.briretix.yxt.base.R
import cn.briretix.yxt.base.liveclass.fastlive.util.ShieldWordManager
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.GetMeetingQueryReq
import cn.briretix.yxt.http.api.request.UserClassInfoRequest
import cn.briretix.yxt.http.api.response.OrgSettingResp
import cn.briretix.yxt.http.api.response.SdkClientConfig
import cn.briretix.yxt.http.api.response.UserClassInfoResponse
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.web.url.SingleUrlGetter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Used from Kotlin as an object; its state lives only in the StartUpParams each start builds.
 */
object UpimeUtils {
    private const val TAG = "UpimeUtils"

    /** What the live class is started with on the path without class-kept data. */
    class StartUpParams(val orgSettingResp: OrgSettingResp? = null) {
        var className: String? = null
        var query: String? = null
        var name: String? = null
        var role: String? = null
        /**
         * Holds the class info's invite URL, not a separate code.
         */
        var inviteCode: String? = null
        var isFromInvite = false
        var mTaskGen = 0
        var liveConnect = false
        var shouldOpenCamera = false
        var enableRearCamera = false
        /**
         * Defaults to true and is not changed on this path.
         */
        var isHideOtherClient = true
        var isAssistant = false
        var teacherAsAssistant = false
        var isMultiClass = false
        var endRemindTime = 0
        var memberList: List<UserClassInfoResponse.UserInfoBean?>? = null
        var teachingList: ArrayList<WebviewObject>? = null
        @JvmField
        var sdkClientConfig: SdkClientConfig? = null

        /**
         * Never null for readers: without a config from the meeting, a new default SdkClientConfig
         * is returned on each call.
         */
        fun getSdkClientConfig(): SdkClientConfig = sdkClientConfig ?: SdkClientConfig()

        /**
         * Only the fields shown are included, so members, invite and camera flags stay out of
         * logs.
         */
        override fun toString(): String =
            "StartUpParams(className=$className, query=$query, name=$name, role=$role, taskGen=$mTaskGen, liveConnect=$liveConnect)"
    }

    /**
     * Fire-and-forget: the scope is new and tied to no lifecycle, the two requests run one after
     * the other on IO, and no result or error is returned to the caller.
     */
    fun startUpimeById(
        context: Context?,
        classId: Int,
        className: String?,
        taskGen: Int,
        orgId: Int,
        teacherAsAssistant: Boolean,
        isLive: Boolean,
        isOpenCamera: Boolean,
        isUseRearCamera: Boolean,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Without a meeting body, the start ends silently: no toast, no callback, no log.
                val meeting = RetrofitHelper.getHttpService().queryClassConfig(GetMeetingQueryReq(classId)).body()
                    ?: return@launch
                // The members may be null. Then the user is a listener and not an assistant, the
                // class counts as single, the member list is empty and there is no invite URL.
                val members = RetrofitHelper.getHttpService().queryUserClassInfo(UserClassInfoRequest(classId)).body()
                val params = StartUpParams(OrgSettingUtil.instance.getOrgSettingResp()).apply {
                    this.className = className
                    query = meeting.query
                    name = LoginRespUtil.getName()
                    // userType 1 starts as speaker and 3 as assistant; any other or missing type,
                    // such as 2 or null, starts as listener.
                    role = when (members?.me?.userType) {
                        1 -> "speaker"
                        3 -> "assistant"
                        else -> "listener"
                    }
                    isAssistant = members?.me?.userType == 3
                    mTaskGen = taskGen
                    liveConnect = isLive
                    shouldOpenCamera = isOpenCamera
                    enableRearCamera = isUseRearCamera
                    this.teacherAsAssistant = teacherAsAssistant
                    // Two or more group ids mark a multi-class; for example, groupIds [7, 9] gives
                    // true, and a single id or null gives false.
                    isMultiClass = (members?.groupIds?.size ?: 0) > 1
                    endRemindTime = meeting.endRemindTime
                    inviteCode = members?.inviteUrl
                    // Each member once, the user included ("type_id", as the class info keys them).
                    memberList = (listOfNotNull(members?.speaker) + members?.assistants.orEmpty() +
                        members?.listeners.orEmpty() + listOfNotNull(members?.me)).distinctBy { "${it.userType}_${it.userId}" }
                    // One teaching-material page is always offered; with a null context its title
                    // is null.
                    teachingList = arrayListOf(WebviewObject(WebviewObject.TYPE_TEACH_MATERIAL,
                        SingleUrlGetter.getTeachingMaterialUrl(context, false, 1),
                        context?.getString(R.string.no_textbook_content)))
                    sdkClientConfig = meeting.sdkClientConfig
                }
                // The prohibited-word refresh starts before the class opens. A null context skips
                // only that step; startUpime is still called.
                withContext(Dispatchers.Main) {
                    context?.let { queryShieldWord(it, orgId) }
                    EnterClassManager.instance.startUpime(context, params)
                }
            } catch (e: Exception) {
                YXTLog.e(TAG, "Start the live class failed. $e")
            }
        }
    }

    /**
     * Nothing happens when ShieldWordManager yields no instance.
     */
    fun queryShieldWord(context: Context, orgId: Int) {
        ShieldWordManager.getInstance(context)?.startAutoRefresh(orgId)
    }
}
