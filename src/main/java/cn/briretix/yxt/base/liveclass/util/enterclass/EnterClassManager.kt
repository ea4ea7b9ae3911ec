/*
 * Builds the configuration for a live class or a prepare-lesson board, launches it through
 * UpimeParamsUtil.instance.styleUpime, and then answers the board's callbacks: save-and-upload
 * dialogs, saving images to the user's files, browser-home favorites and categories, embedded shop
 * pages, the student audio check and QR scans. enterClass fetches the meeting query on a coroutine
 * and then either hands off to UpimeUtils.startUpimeById or, for class-isolated data, fetches
 * class info, builds a ClassConfig in setConfigClass, registers hosts and launches. startUpime is
 * a second entry that builds the ClassConfig from ready-made StartUpParams instead. Every path
 * shares the singleton's mutable fields (context, lesson name, dialogs, pending upload choices),
 * and the exit listeners reset them through clear(). mClassParams and meetingQuery are lateinit,
 * so enterClass must have stored them before setConfigClass or ClassListener reads them.
 */
package cn.briretix.yxt.base.liveclass.util.enterclass

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import cn.briretix.data.User
import cn.briretix.upime.BrowserHomeCategoriesFetchCallback
import cn.briretix.upime.BrowserHomeFavoritesFetchCallback
import cn.briretix.upime.BrowserHomeFavoritesMutationCallback
import cn.briretix.upime.ClassConfig
import cn.briretix.upime.IBoardCallback
import cn.briretix.upime.IBrowserHomeCategoriesHost
import cn.briretix.upime.IBrowserHomeFavoritesHost
import cn.briretix.upime.ILiveClassListener
import cn.briretix.upime.IPrepareLessonListener
import cn.briretix.upime.ISaveImageToMyFileListener
import cn.briretix.upime.IShopUrlHost
import cn.briretix.upime.IsolatedGroup
import cn.briretix.upime.PrepareLessonConfig
import cn.briretix.upime.ShopUrlCallback
import cn.briretix.upime.UpimeBoard
import cn.briretix.upime.UpimeBoardData
import cn.briretix.upime.WebviewObject
import cn.briretix.upime.browserhome.BrowserHomeBookmarkModel
import cn.briretix.upime.browserhome.BrowserHomeCategoryModel
import cn.briretix.upime.browserhome.BrowserHomeFavoriteCandidateItem
import cn.briretix.upime.browserhome.BrowserHomeFavoriteItemModel
import cn.briretix.upime.browserhome.BrowserHomeFavoriteWireItem
import cn.briretix.upime.browserhome.BrowserHomeFetchPayload
import cn.briretix.upime.browserhome.BrowserHomeMutationPayload
import cn.briretix.upime.shop.EmbedPageUrlRequest
import cn.briretix.upime.shop.ShopOpenPagePayload
import cn.briretix.yxt.base.liveclass.embed.EmbedFeatureConfigDefaults
import cn.briretix.yxt.base.liveclass.fastlive.util.ShieldWordManager
import cn.briretix.yxt.base.liveclass.shop.ShopPageOrientationHelper
import cn.briretix.yxt.base.liveclass.shop.ShopPageOverlayController
import cn.briretix.yxt.base.liveclass.shop.ShopUrlBuilder
import cn.briretix.yxt.base.liveclass.upload.UploadFileDialog
import cn.briretix.yxt.base.liveclass.upload.UploadFileManager
import cn.briretix.yxt.base.liveclass.upload.decodeQueryTopic
import cn.briretix.yxt.base.liveclass.upload.rawQueryValue
import cn.briretix.yxt.base.liveclass.util.LiveClassActivityTracker
import cn.briretix.yxt.base.liveclass.util.Role
import cn.briretix.yxt.base.liveclass.util.UserUtil
import cn.briretix.yxt.base.logger.UploadLogger
import cn.briretix.yxt.base.logger.UploaderAsyncTask
import cn.briretix.yxt.commonui.dialog.loading.LoadingDialog
import cn.briretix.yxt.commonui.dialog.progress.CustomProgressDialog
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.BrowserShortcutGetMyReq
import cn.briretix.yxt.http.api.request.ConfigPrepareLessonRequest
import cn.briretix.yxt.http.api.response.BrowserShortcutFavorite
import cn.briretix.yxt.http.api.response.BrowserShortcutGetMyResp
import cn.briretix.yxt.http.api.response.ErrorResp
import cn.briretix.yxt.http.api.response.MeetingQuery
import cn.briretix.yxt.http.api.response.StudentOpenAudioResp
import cn.briretix.yxt.http.api.response.UserClassInfoResponse
import cn.briretix.yxt.http.model.liveclass.ConfigPrepareLessonBean
import cn.briretix.yxt.http.model.liveclass.UserClassInfoBean
import cn.briretix.yxt.http.model.liveclass.event.ClassEvent
import cn.briretix.yxt.http.model.liveclass.event.LiveExitEvent
import cn.briretix.yxt.http.util.EnvUtil
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import cn.briretix.yxt.http.util.orgsetting.SdkOrgConfigUtil
import cn.briretix.yxt.router.RouterManager
import cn.briretix.yxt.router.live.LiveClassRouterManager
import cn.briretix.yxt.util.ResourceUtils
import cn.briretix.yxt.util.UriUtil
import cn.briretix.yxt.util.file.FileUtils
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.sp.SpUtil
import cn.briretix.yxt.util.string.StringUtil
import cn.briretix.yxt.util.system.DeviceUtil
import cn.briretix.yxt.util.upime.UpimeParamsUtil
import cn.briretix.yxt.web.url.SingleUrlGetter

import com.briretix.util.BriretixProp

import java.io.File
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

/**
 * Private constructor plus the lazy companion instance give one manager for the whole process, so
 * every field below is shared by all sessions and callbacks. No locking is done; fields are
 * written from callers, UI-thread callbacks and coroutine completions alike.
 */
class EnterClassManager private constructor() {

    companion object {
        /**
         * Kotlin's default lazy mode is synchronized, so the first access from any thread builds
         * exactly one manager and later accesses reuse it.
         */
        val instance: EnterClassManager by lazy { EnterClassManager() }

        /**
         * Values for mResType: isWindowMode() is true only when the stored type equals
         * FILE_SHOW_TYPE_WINDOW (1). Any other stored number behaves like image mode.
         */
        const val FILE_SHOW_TYPE_IMAGE: Int = 0
        const val FILE_SHOW_TYPE_WINDOW = 1
        /**
         * Query-string key read from the meeting URL by both setConfigClass and startUpime to
         * override the open-file mode.
         */
        const val KEY_OPEN_FILE_TYPE = "openFileType"
        /**
         * Prefix for ClassConfig.keyForColor and PrepareLessonConfig.keyForColor, joined with the
         * saved login name; for login name "alice" the key is "class_alice".
         */
        const val KEY_COLOR_CLASS = "class_"
    }

    internal val TAG: String? = EnterClassManager::class.simpleName

    /**
     * Copied from StartUpParams.isFromInvite in startUpime. setFobiddenRecordScreen reads it to
     * apply the org's record-screen flag without any role checks. clear() does not reset it.
     */
    var mIsInviteCode = false
    /**
     * Debounce stamp for the scan listener that startUpime registers. It is separate from
     * mScanCodeClickTime, which the isolated-class path uses, and clear() resets only that other
     * one.
     */
    private var mLastClickTime: Long = 0
    private var mResType = FILE_SHOW_TYPE_IMAGE
    /**
     * Public getter and setter around mResType. The setter goes through the same private
     * setResType that the config builders call, so every write ends in one place.
     */
    fun getMResType(): Int = mResType
    fun setMResType(resType: Int) { setResType(resType) }
    private fun setResType(resType: Int) { mResType = resType }
    fun isWindowMode(): Boolean = mResType == FILE_SHOW_TYPE_WINDOW
    /**
     * Compared with the meetingType query parameter in enterClass. A match sends the entry down
     * the non-isolated path even when data isolation is enabled.
     */
    private val MEETING = "meeting"
    /**
     * File type chosen in the upload dialog. onConfirm overwrites it and mUploadFileListener
     * passes it to handleUploadSuccess; 30 is only the value held before the first confirm.
     */
    private var mFileType = 30

    /**
     * Task generation copied from StartUpParams in startUpime. ExpAndNoSegregationClassListener
     * compares it with 5 to decide whether to post ClassEvent on exit.
     */
    private var mTaskGen = 0
    /**
     * Context from the entry call (enterClass, enterClassForPrepareLesson, or startUpime when
     * still unset). It is used for strings, the login environment, activity lookup, the shop page,
     * the shield-word manager and the upload manager. clear() nulls it.
     */
    internal var mContext: Context? = null

    /**
     * Context the board passed when it asked to save, or the activity found in saveImageToMyFile.
     * showLoadingDialog builds its dialog on this context.
     */
    private var mUpimeContext: Context? = null

    /**
     * mName, mDirId, mSameFileId and mPbFilePath hold the upload dialog's last confirmed choices.
     * mUploadFileListener reads them back when the upload finishes, so they must be filled before
     * the upload starts.
     */
    private var mName: String? = null
    internal var mDirId: String? = null
    private var mSameFileId: String? = null
    internal var mPbFilePath: String? = null
    /**
     * Most recent upload or save-image dialog. Each show replaces it, and clear() only drops the
     * reference; it does not dismiss the dialog.
     */
    internal var mUploadFileDialog: UploadFileDialog? = null
    private var mLessonName: String? = null
    /**
     * Board callback for the pending save, stored by showUploadFileDialog and handed to
     * handleUploadSuccess or handleUploadFailed by mUploadFileListener.
     */
    private var mPrepareCallBack: IBoardCallback? = null
    /**
     * Created once by showLoadingDialog and reused until clear() drops it. Because it is bound to
     * whatever mUpimeContext was at creation, later saves keep that first host until a clear.
     */
    @SuppressLint("StaticFieldLeak")
    private var mLoadingDialog: LoadingDialog? = null
    /**
     * Debounce stamp for the scan listener registered on the isolated-class path; clear() sets it
     * back to 0.
     */
    private var mScanCodeClickTime: Long = 0


    /**
     * Immutable entry request stored in mClassParams. setConfigClass reads the camera, live and
     * teacherAsAssistant flags, ClassListener reads taskGen, and the isolated path reads orgId for
     * the shield-word query. Omitted flags default to false.
     */
    data class ClassParams(
        val orgId: Int,
        val classId: Int,
        val name: String?,
        val taskGen: Int,
        val teacherAsAssistant: Boolean = false,
        val isLive: Boolean = false,
        val isOpenCamera: Boolean = false,
        val isUseRearCamera: Boolean = false,
    )

    /**
     * Mode string from the most recent accepted scan. Both scan listeners set it just before
     * routing to the QR code screen.
     */
    var mScanMode = ""
    /**
     * Both lateinit fields throw UninitializedPropertyAccessException if they are read before
     * being set. mClassParams is set at the start of enterClass; meetingQuery is set only once the
     * config query returns.
     */
    private lateinit var mClassParams: ClassParams
    private lateinit var meetingQuery: MeetingQuery

    /**
     * The meeting config decides the path. For example, a null sdkClientConfig or
     * dataIsolatedByClass 0 gives enable 0, so the non-isolated path runs. dataIsolatedByClass 1
     * with meetingType "meeting" also runs the non-isolated path. dataIsolatedByClass 1 with any
     * other meetingType runs enterClassBySegregation.
     */
    fun enterClass(context: Context?, params: ClassParams) {
        mContext = context
        mClassParams = params
        // setMeetingQuery must run first in the callback because enterClassBySegregation and
        // setConfigClass both read meetingQuery.
        queryClassConfig(params.classId, callback = { meetingQuery ->
            setMeetingQuery(meetingQuery)
            val meetingType = UriUtil.getQuery(meetingQuery.query, "meetingType")
            YXTLog.i(TAG, "Meeting type on enterClass. type: $meetingType")
            val enable = meetingQuery.sdkClientConfig?.dataIsolatedByClass ?: 0
            YXTLog.i(TAG, "Data isolated by class. dataIsolatedByClass: $enable")
            if (enable <= 0 || TextUtils.equals(MEETING, meetingType)) {
                enterClassNoSegregation(params)
            } else {
                enterClassBySegregation(params.classId, params.name)
            }
        })
    }

    /**
     * Entry for the prepare-lesson board. When styleUpime is null nothing is queried or launched
     * and no error is reported. Otherwise the org's prepare-lesson config is fetched, turned into
     * a PrepareLessonConfig, the save-image listener is registered, and the board launches with a
     * listener that remembers the lesson name.
     */
    fun enterClassForPrepareLesson(context: Context?, name: String?) {
        mContext = context
        mLessonName = name
        if (UpimeParamsUtil.instance.styleUpime != null) {
            queryConfigPrepareLesson{
                val prepareLessonConfig = setConfigPrepareLesson(context, it)
                setSaveImageToMyFileListener()
                // The listener captures name now, so later writes to mLessonName do not change the
                // name offered when this board saves.
                UpimeParamsUtil.instance.styleUpime!!.launchPrepareLesson(prepareLessonConfig, PrepareLessonListener(name))
            }
        }
    }

    /**
     * Passes every ClassParams field positionally to UpimeUtils.startUpimeById; the argument order
     * must match that method's parameter list.
     */
    private fun enterClassNoSegregation(classParams: ClassParams) {
        UpimeUtils.startUpimeById(
            mContext, classParams.classId, classParams.name,
            classParams.taskGen, classParams.orgId, classParams.teacherAsAssistant,
            classParams.isLive, classParams.isOpenCamera,
            classParams.isUseRearCamera
                )
    }

    /**
     * Resets per-session state after a class or prepare-lesson board exits. mIsInviteCode,
     * mResType, mFileType, mTaskGen, mLastClickTime, mScanMode, pendingExcusedAbsenceUniqueIds and
     * the lateinit fields keep their values, and dialogs are only dereferenced, not dismissed.
     */
    fun clear() {
        mContext = null
        mUpimeContext = null
        mScanCodeClickTime = 0
        mPrepareCallBack = null
        mDirId = null
        mName = null
        mLessonName = null
        mSameFileId = null
        mPbFilePath = null
        mUploadFileDialog = null
        mLoadingDialog = null
    }

    /**
     * Isolated-class entry. The lesson name is resolved before the async class-info query and
     * copied into a local, so the ClassListener gets this value even if mLessonName changes while
     * the query runs. Inside the callback the config is built first, then the providers and
     * listeners are registered, then the shield-word query runs, the class launches, and finally
     * the scan listener is attached.
     */
    private fun enterClassBySegregation(classId: Int, name: String?) {
        mLessonName = lessonNameForSave(name, meetingQuery.query)
        val lessonNameForSave = mLessonName
        if (UpimeParamsUtil.instance.styleUpime != null) {
            queryClassInfo(classId, callback = {
                val classConfig = setConfigClass(mContext, it)
                addCustomInfoProvider()
                setBrowserHomeHosts()
                setShopUrlHost()
                setSaveImageToMyFileListener()
                mContext?.let {
                    // The shield-word query runs only when a context is held, and it uses the org
                    // id from the stored ClassParams.
                    YXTLog.i(TAG, "queryShieldWord on segregation enter. orgId=${mClassParams.orgId}")
                    UpimeUtils.queryShieldWord(it, mClassParams.orgId)
                }
                UpimeParamsUtil.instance.styleUpime!!.launchLiveClass(classConfig, ClassListener(lessonNameForSave))
                UpimeParamsUtil.instance.styleUpime!!.addScanCodeListener { mode, params ->
                    // Ignore repeated scans within 1.5 seconds
                    val time = System.currentTimeMillis()
                    if(time - mScanCodeClickTime < 1500){
                        return@addScanCodeListener
                    }
                    mScanCodeClickTime = time
                    mScanMode = mode
                    // The raw scan params travel to the QR code screen under the scan_meeting_id
                    // key, the same key passed to routeToWithFlag.
                    val bundle = Bundle()
                    bundle.putString("scan_meeting_id",params)
                    RouterManager.routeToWithFlag("/common/base/src/main/java/cn/briretix/yxt/base/activity/QrCodeActivity", Intent.FLAG_ACTIVITY_NEW_TASK,"scan_meeting_id",bundle)
                    YXTLog.i(TAG, "Scan code to login. mode: $mode,params: $params")
                }
            })
        }
    }



    /**
     * Each query wrapper starts its own CoroutineScope on Dispatchers.IO and passes this manager
     * and the callback to the matching suspend helper. Nothing cancels these scopes, so a callback
     * can arrive after the class has exited and clear() has run.
     */
    private fun queryClassConfig(classId: Int, callback: (meetingQuery: MeetingQuery) -> Any) {
        CoroutineScope(Dispatchers.IO).launch {
            queryClassConfigSuspend(classId, this@EnterClassManager, callback)
        }
    }

    private fun queryClassInfo(classId: Int, callback: (userClassInfoBean: UserClassInfoBean) -> Any) {
        CoroutineScope(Dispatchers.IO).launch {
            queryClassInfoSuspend(classId, this@EnterClassManager, callback)
        }
    }

    /**
     * Like queryClassInfo, but it also hands the already-fetched class info to the suspend helper
     * together with the callback.
     */
    internal fun queryClassInviteCode(classId: Int, userClassInfoBean: UserClassInfoBean, callback: (userClassInfoBean: UserClassInfoBean) -> Any) {
        CoroutineScope(Dispatchers.IO).launch {
            queryClassInviteCodeSuspend(classId, this@EnterClassManager, userClassInfoBean, callback)
        }
    }

    /**
     * Asks for the prepare-lesson config for the user's org id. The response is handled on the
     * main thread, where handleConfigPrepareLesson receives the callback. Any exception is only
     * logged; the callback is then never called, so the prepare-lesson board does not launch.
     */
    private fun queryConfigPrepareLesson(callback: (configPrepareLessonBean: ConfigPrepareLessonBean) -> Any) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val configPrepareLessonRequest = ConfigPrepareLessonRequest(LoginRespUtil.getUserOrgId())
                val response = RetrofitHelper.getHttpService().queryConfigPrepareLesson(configPrepareLessonRequest)
                withContext(Dispatchers.Main) { handleConfigPrepareLesson(response,callback) }
                YXTLog.e(TAG,"Query config prepare lesson success.")
            } catch (ex: Exception) {
                YXTLog.e(TAG,"Query config prepare lesson failed. $ex")
            }
        }
    }

    /**
     * For assistants and students, keeps only the assistants that share at least one group id with
     * myGroupIds; teachers get the bean back unchanged. Example: myGroupIds [3, 7] with assistant
     * A in [7] and B in [9] keeps only A. When myGroupIds is null, contains yields null, which is
     * not true, so every assistant is dropped.
     */
    internal fun isolateTeachingAssistant(userClassInfoBean: UserClassInfoBean?): UserClassInfoBean? {
        if (LoginRespUtil.isAssistant() || LoginRespUtil.isStudent()) {
            val userInfoBeanList: MutableList<UserClassInfoResponse.UserInfoBean>? = userClassInfoBean?.assistants
            val myGroupIds = userClassInfoBean?.myGroupIds
            val filterList: ArrayList<UserClassInfoResponse.UserInfoBean> = ArrayList()
            userInfoBeanList?.let { assistant ->
                assistant.forEach { info ->
                    val groupIds = info.groupIds
                    groupIds?.forEach {
                        if (myGroupIds?.contains(it) == true) {
                            filterList.add(info)
                        }
                    }
                }
            }
            // This assignment runs whenever the role check passes, so a bean whose assistants list
            // was null leaves with an empty list.
            userClassInfoBean?.assistants = filterList
        }
        return userClassInfoBean
    }

    /**
     * Values from the SDK config are the defaults, and the meeting URL overrides each one only
     * when its query value parses. Example: enableFromSdk 0 with d_oralEvalEnable=TRUE gives
     * enable true. d_oralEvalMode=abc fails toIntOrNull, so the SDK mode stays.
     */
    private fun applyOralEvalConfig(config: ClassConfig, meetingUrl: String?, enableFromSdk: Int, modeFromSdk: Int) {
        var enable = enableFromSdk == 1
        var mode = modeFromSdk
        if (!meetingUrl.isNullOrEmpty()) {
            parseOralEvalBool(UriUtil.getQuery(meetingUrl, "d_oralEvalEnable"))?.let { enable = it }
            UriUtil.getQuery(meetingUrl, "d_oralEvalMode")?.toIntOrNull()?.let { mode = it }
        }
        config.enableOralEval = enable
        config.oralEvalMode = mode
        YXTLog.i(TAG, "[OralEval] enable=$enable mode=$mode")
    }

    /**
     * Accepts only 1/true and 0/false, case-insensitively. Anything else, such as "yes" or "2",
     * returns null, which callers read as "no override". Locale.ROOT keeps lowercasing independent
     * of the device language.
     */
    private fun parseOralEvalBool(raw: String?): Boolean? {
        if (raw.isNullOrEmpty()) return null
        return when (raw.lowercase(Locale.ROOT)) {
            "1", "true" -> true
            "0", "false" -> false
            else -> null
        }
    }

    /**
     * Builds the live-class config for the isolated path from four sources: meetingQuery (stored
     * by enterClass), mClassParams, the org settings, and the logged-in user's role. As a side
     * effect it stores the final open-file mode in mResType.
     */
    private fun setConfigClass(context: Context?, userClassInfoBean: UserClassInfoBean): ClassConfig {
        val orgSettingResp = OrgSettingUtil.instance.getOrgSettingResp()
        val classConfig = ClassConfig()
        classConfig.enableUploadLog = false

        classConfig.allowLocalPPT = false
        classConfig.supportUndo = true

        classConfig.enableInteractPpt = true
        classConfig.useNewSmallBoard = true

        classConfig.hideOtherClient = true

        classConfig.keyForColor = KEY_COLOR_CLASS + SpUtil.getLoginName()

        // The token, primary host and a single fallback host are set here. The backup route
        // depends on the login environment resolved from the context passed in.
        classConfig.token = LoginRespUtil.getToken()
        classConfig.host = BriretixProp.getRealoem_server()
        val backupApiRoute = EnvUtil.getBackupApiRoute(EnvUtil.getLoginEnv(context))
        classConfig.fallbackHosts = listOf(backupApiRoute)
        classConfig.userName = LoginRespUtil.getName()
        // Skin id is stored per user under "lesson.skin.id" + user id. onSkinChanged writes the
        // same key, so a skin picked in one class is restored the next time.
        classConfig.skinId = SpUtil.getLessonSkinId("lesson.skin.id" + LoginRespUtil.getBriretixUserId())
        classConfig.liveConnect = mClassParams.isLive
        classConfig.shouldOpenCamera = mClassParams.isOpenCamera
        classConfig.enableRearCamera = mClassParams.isUseRearCamera
        // classURL is the raw meeting query string, and defaultPermission is derived from that
        // same string.
        classConfig.classURL = meetingQuery.query
        classConfig.defaultPermission = StringUtil.getDefaultPermission(meetingQuery.query)
        classConfig.endRemindTime = meetingQuery.endRemindTime
        classConfig.auxiliaryCamera = meetingQuery.sdkClientConfig.auxiliaryCamera
        classConfig.enableLiveSign = meetingQuery.sdkClientConfig.enableLiveSign
        classConfig.enableLiveOfflineSign = meetingQuery.sdkClientConfig.enableLiveOfflineSign

        classConfig.supportLocalFile = meetingQuery.sdkClientConfig.enableSdkLocalFile
        // Only users who are neither teacher nor assistant get the screenshot ban; for staff the
        // field keeps ClassConfig's default.
        if (!LoginRespUtil.isTeacher() && !LoginRespUtil.isAssistant()) {
            classConfig.forbiddenScreenShot = meetingQuery.sdkClientConfig.screenshotOfStu
        }
        classConfig.supportHighlighter = meetingQuery.sdkClientConfig.enableHiliter
        classConfig.showAssistantMember = meetingQuery.sdkClientConfig.showAssistantMember
        classConfig.showTeacherMember = meetingQuery.sdkClientConfig.showTeacherMember
        classConfig.enableVote = meetingQuery.sdkClientConfig.enableVote == 1
        val enableOralEvalFromSdk = meetingQuery.sdkClientConfig.enableOralEval
        // Called after the SDK flags above so the oral-eval result reflects both the SDK defaults
        // and any overrides in the meeting URL.
        applyOralEvalConfig(
            config = classConfig,
            meetingUrl = meetingQuery.query,
            enableFromSdk = enableOralEvalFromSdk,
            modeFromSdk = meetingQuery.sdkClientConfig.oralEvalMode
        )
        classConfig.enableBrowser = meetingQuery.sdkClientConfig.enableBrowser == 1
        classConfig.enableStarShow = meetingQuery.sdkClientConfig.enableStarShow == 1
        classConfig.enableLiveCommerce = meetingQuery.sdkClientConfig.enableLiveCommerce

        classConfig.enableLiveclassExam = meetingQuery.sdkClientConfig.enableLiveclassExam
        classConfig.enableLiveclassHomework = meetingQuery.sdkClientConfig.enableLiveclassZuoye
        classConfig.enableTestStemMode = meetingQuery.sdkClientConfig.enableTestStemMode
        // Runs after the exam, homework and test-stem flags are assigned. The log that follows
        // reports the resulting embedFeatureConfigs size, or 0 when the list is null.
        EmbedFeatureConfigDefaults.applyExamEmbedFeatureConfigs(classConfig)
        YXTLog.i(TAG,"[LiveclassExam] setConfigClass ClassConfig.enableLiveclassExam=${classConfig.enableLiveclassExam} enableLiveclassHomework=${classConfig.enableLiveclassHomework} enableTestStemMode=${classConfig.enableTestStemMode} embedFeatureConfigs.size=${classConfig.embedFeatureConfigs?.size ?: 0}")

        classConfig.enableRecallMsg = meetingQuery.sdkClientConfig.enableRecallMsg == 1
        classConfig.sepLiveMsg = meetingQuery.sdkClientConfig.sepLiveMsg
        classConfig.enableAns = meetingQuery.sdkClientConfig.enableAns
        classConfig.agora3AVersion = meetingQuery.sdkClientConfig.agora3AVersion
        classConfig.agoraAECVersion = meetingQuery.sdkClientConfig.agoraAECVersion
        classConfig.enableFullRangeColorSpace = meetingQuery.sdkClientConfig.agoraFullColor == 1

        classConfig.teachToolTypes = meetingQuery.sdkClientConfig.upimeTeacherTool

        // The isolated-group data is copied from the class info as it stands. A group entry with a
        // null name is added with an empty string, so every fetched group id appears in
        // myGroupIdNames.
        classConfig.inviteCode = userClassInfoBean.inviteUrl
        val isolatedGroup = IsolatedGroup()
        isolatedGroup.classUserCount = userClassInfoBean.classUserCount
        isolatedGroup.groupUserCount = userClassInfoBean.groupUserCount
        isolatedGroup.groupIDs = userClassInfoBean.groupIds
        isolatedGroup.myGroupIDs = userClassInfoBean.myGroupIds
        userClassInfoBean.myGroupIdNames?.let {
            for (groupIdName in it) {
                isolatedGroup.myGroupIdNames.add(
                    IsolatedGroup.GroupIdName(
                        groupIdName.groupId, groupIdName.groupIdName ?: ""
                    )
                )
            }
        }
        classConfig.isolatedGroup = isolatedGroup

        // Only teachers get the org's courseware page-tracking setting on this path; for everyone
        // else enableSaveDocIndex keeps its default.
        if (LoginRespUtil.isTeacher()) {
            val enable = OrgSettingUtil.instance.enableCoursewarePageTracking()
            classConfig.enableSaveDocIndex = enable
        }

        // 2 is sent for pads and 1 for every other device; the same mapping is used in the other
        // two builders.
        classConfig.deviceType = if (DeviceUtil.isPad()) 2 else 1

        // platform is assigned only for the two OEM values "ai" and "hx"; any other OEM leaves
        // ClassConfig's default.
        if (TextUtils.equals("ai", BriretixProp.getOem())) {
            classConfig.platform = "ai"
        } else if (TextUtils.equals("hx", BriretixProp.getOem())) {
            classConfig.platform = "hx"
        }

        // The org setting gives the default (1 when fileOpenType is on, else 0), and a numeric
        // openFileType in the meeting query replaces it. Example: org on gives 1; query
        // openFileType=0 gives 0; openFileType=x logs a warning and leaves 1.
        var openFileType = if (orgSettingResp != null && orgSettingResp.fileOpenType) 1 else 0
        val openFileTypeStr = UriUtil.getQuery(meetingQuery.query, KEY_OPEN_FILE_TYPE)
        if (!TextUtils.isEmpty(openFileTypeStr)) {
            try {
                openFileType = Integer.parseInt(openFileTypeStr!!)
            } catch (e: NumberFormatException) {
                YXTLog.w(TAG, "Invalid openFileType in meeting query: $openFileTypeStr")
            }
        }
        classConfig.openFileMode = openFileType

        // Bits are ORed onto whatever features already holds. Example: starting from 0 with
        // supportCast and enableClassIconTag both on, 0 | 16 | 2 | 0x6c = 0x7e. With both off,
        // only 0x6c is added.
        classConfig.features = classConfig.features or if (OrgSettingUtil.instance.getSupportCast()) 16 else 0

        if (OrgSettingUtil.instance.getEnableClassIconTag()) {
            classConfig.features = classConfig.features or 2
        }
        classConfig.features = classConfig.features or 0x6c

        // A plain teacher (not acting as assistant) may record the screen
        var forbiddenRecordScreen = false
        // Worked cases: a teacher who is not an assistant and has teacherAsAssistant false gets
        // false. The same teacher with teacherAsAssistant true, or any assistant or student, takes
        // antiScreenRecordSwitch from the meeting config.
        if (!(LoginRespUtil.isTeacher() && !LoginRespUtil.isAssistant()) || mClassParams.teacherAsAssistant){
            forbiddenRecordScreen = meetingQuery.sdkClientConfig.antiScreenRecordSwitch
        }
        classConfig.forbiddenRecordScreen = forbiddenRecordScreen

    // Assistants, and teachers entering as assistants, use the org's assistant send-message rule.
    // Plain teachers use the teacher rule. Anyone else, such as students, keeps ClassConfig's
    // default. On all three assigned paths, missing org settings give false.
    if (!LoginRespUtil.isAssistant()) {
        if (!mClassParams.teacherAsAssistant) {
            if (LoginRespUtil.isTeacher()) {
                classConfig.enableSendMessage = orgSettingResp != null && orgSettingResp.sendMsgByTeacher()
            }
        } else {
            classConfig.enableSendMessage = orgSettingResp != null && orgSettingResp.sendMsgByAssistant()
        }
    } else {
        classConfig.enableSendMessage = orgSettingResp != null && orgSettingResp.sendMsgByAssistant()
    }

        // A live-connect class always turns off the resident camera and mobile teaching. Otherwise
        // the resident camera follows the meeting config. Mobile teaching is on for staff on
        // phones, unless SDK org mode replaces it with its own flag.
        if (mClassParams.isLive){
            classConfig.residentCamera=false
            classConfig.mobileTeaching = false
        }else{
            classConfig.residentCamera= meetingQuery.sdkClientConfig.residentCamera
            classConfig.mobileTeaching = (LoginRespUtil.isTeacher() || LoginRespUtil.isAssistant()) && !DeviceUtil.isPad()
            if (SdkOrgConfigUtil.isUseSdk) {
                classConfig.mobileTeaching = SdkOrgConfigUtil.enableMobileTeaching
            }
        }


        // The elapsed-time display for students is set only in SDK org mode; otherwise the default
        // stays.
        if (SdkOrgConfigUtil.isUseSdk) {
            classConfig.showStudentClassElapsedTime = SdkOrgConfigUtil.showStudentClassElapsedTime
        }

        // A single teaching-material web view is offered. Its URL is built from mContext, while
        // its empty-content text comes from the context argument, so a null context leaves that
        // text null.
        val webviewObjects: MutableList<WebviewObject> = ArrayList()
        webviewObjects.add(WebviewObject(WebviewObject.TYPE_TEACH_MATERIAL,
            SingleUrlGetter.getTeachingMaterialUrl(mContext, false, 1),
            context?.getString(cn.briretix.yxt.base.R.string.no_textbook_content)))

        classConfig.webviewList = webviewObjects

        // Multi-class is true only when there is more than one group id: [4] gives false, [4, 9]
        // gives true, and null or empty gives false.
        val groupIds: List<Int>? = userClassInfoBean.groupIds
        if (groupIds != null && groupIds.isNotEmpty()) {
            classConfig.isMultiClass = groupIds.size > 1
        } else {
            classConfig.isMultiClass = false
        }

        // Member list merged and de-duplicated by getClassUser, including excused-absence marks.
        classConfig.classMember = getClassUser(userClassInfoBean)
        classConfig.enableSaveBoard =  true
        // Saving board images to the user's files is offered only to staff outside SDK org mode;
        // setSaveImageToMyFileListener registers its handler only for staff.
        classConfig.enableSaveImageToMyFile = !SdkOrgConfigUtil.isUseSdk && LoginRespUtil.isTeacherOrAssistant()
        classConfig.canShareBoardToHistory = true
        // The chat pop-up setting from the meeting config is applied only to students.
        if (LoginRespUtil.isStudent()) {
            classConfig.chatMsgPopup = meetingQuery.sdkClientConfig.chatMsgPopup
        }

        classConfig.aiPoints = meetingQuery.sdkClientConfig.liveClassAiPoints

        classConfig.enableLiveclassSignRollcall = meetingQuery.sdkClientConfig.enableLiveclassSignRollcall

        // Keeps isolated-class mode in step with the open-file mode finally sent to the board, so
        // isWindowMode() matches what the board shows.
        setResType(openFileType)

        // Sharing is disabled exactly when the user lacks invite permission.
        classConfig.disableShareClass = !LoginRespUtil.hasInvitePermission()

        classConfig.shareDomain = OrgSettingUtil.instance.getOrgSettingResp()?.host

        return classConfig
    }

    /**
     * Builds the prepare-lesson config. The user always acts as the speaker, most display flags
     * are fixed, feature flags come from the fetched prepare-lesson bean, and commerce and exam
     * features are always off. Like setConfigClass, it stores the open-file mode in mResType.
     */
    private fun setConfigPrepareLesson(context: Context?, configPrepareLessonBean: ConfigPrepareLessonBean): PrepareLessonConfig {
        val orgSettingResp = OrgSettingUtil.instance.getOrgSettingResp()
        val prepareLessonConfig = PrepareLessonConfig()

        prepareLessonConfig.litMode = OrgSettingUtil.instance.getEnableObjectEraser()
        prepareLessonConfig.enableRulerSync = (OrgSettingUtil.instance.getRulerSync() == 1)
        prepareLessonConfig.loginName = LoginRespUtil.getUserLoginName()
        prepareLessonConfig.userName = LoginRespUtil.getName()
        prepareLessonConfig.userType = Role.Speaker.getRole()

        val imgUrl = LoginRespUtil.getAvatarUrl()
        val oemServer = BriretixProp.getOem_server()
        prepareLessonConfig.avatar = StringUtil.getRealImgUrl(imgUrl, oemServer)

        prepareLessonConfig.mobileTeaching = false

        val filesDirs = context?.filesDir?.absolutePath
        // The draft folder is filesDir/preparelesson/<login name>, for example
        // .../files/preparelesson/alice. draftPath is set only when FileUtils.createFile reports
        // success; otherwise it keeps the default.
        val path = "$filesDirs/preparelesson${File.separator}${LoginRespUtil.getUserLoginName()}"
        if (FileUtils.createFile(path)) {
            prepareLessonConfig.draftPath = path
        }

        prepareLessonConfig.token = LoginRespUtil.getToken()
        prepareLessonConfig.host = BriretixProp.getRealoem_server()
        val backupApiRoute = EnvUtil.getBackupApiRoute(EnvUtil.getLoginEnv(context))
        prepareLessonConfig.fallbackHosts = listOf(backupApiRoute)
        prepareLessonConfig.skinId = SpUtil.getLessonSkinId("lesson.skin.id" + LoginRespUtil.getBriretixUserId())
        prepareLessonConfig.allowLocalPPT = false
        prepareLessonConfig.hideOtherClient = false

        // Without org settings, teachToolTypes falls back to 127.
        prepareLessonConfig.teachToolTypes = orgSettingResp?.upimeTeacherTool ?: 127

        prepareLessonConfig.supportUndo = true
        prepareLessonConfig.enableInteractPpt = true
        prepareLessonConfig.useNewSmallBoard = true
        prepareLessonConfig.keyForColor = KEY_COLOR_CLASS + SpUtil.getLoginName()

        // The teacher send-message rule is used because this board always runs the user as
        // speaker; missing org settings give false.
        prepareLessonConfig.enableSendMessage = orgSettingResp != null && orgSettingResp.sendMsgByTeacher()

        prepareLessonConfig.residentCamera = true
        prepareLessonConfig.supportLocalFile = orgSettingResp != null && orgSettingResp.enableSdkLocalFile()
        prepareLessonConfig.forbiddenScreenShot = false

        prepareLessonConfig.enableUploadLog = false

        prepareLessonConfig.enableSaveDocIndex = OrgSettingUtil.instance.enableCoursewarePageTracking()

        prepareLessonConfig.forbiddenRecordScreen = false

        prepareLessonConfig.auxiliaryCamera = configPrepareLessonBean.auxiliaryCamera
        prepareLessonConfig.enableLiveSign = configPrepareLessonBean.enableLiveSign
        prepareLessonConfig.enableLiveOfflineSign = configPrepareLessonBean.enableLiveOfflineSign
        prepareLessonConfig.supportHighlighter = configPrepareLessonBean.enableHiliter
        prepareLessonConfig.showTeacherMember = configPrepareLessonBean.showTeacherMember
        prepareLessonConfig.enableVote = configPrepareLessonBean.d_vote == 1
        prepareLessonConfig.enableBrowser = configPrepareLessonBean.browser == 1
        prepareLessonConfig.enableStarShow = configPrepareLessonBean.starShow == 1
        prepareLessonConfig.enableLiveCommerce = false
        prepareLessonConfig.enableLiveclassExam = false
        prepareLessonConfig.enableLiveclassHomework = false
        prepareLessonConfig.enableTestStemMode = false
        prepareLessonConfig.enableRecallMsg = configPrepareLessonBean.d_recall_msg == 1
        prepareLessonConfig.enableAns = configPrepareLessonBean.enableAns
        prepareLessonConfig.enableFullRangeColorSpace = configPrepareLessonBean.d_agoraFullColor == 1
        prepareLessonConfig.enableSaveBoard =  true
        prepareLessonConfig.enableSaveImageToMyFile = !SdkOrgConfigUtil.isUseSdk && LoginRespUtil.isTeacherOrAssistant()

        prepareLessonConfig.deviceType = if (DeviceUtil.isPad()) 2 else 1

        if (TextUtils.equals("ai", BriretixProp.getOem())) {
            prepareLessonConfig.platform = "ai"
        } else if (TextUtils.equals("hx", BriretixProp.getOem())) {
            prepareLessonConfig.platform = "hx"
        }

        // Unlike the live-class builders, there is no meeting URL here, so the org setting alone
        // decides the open-file mode.
        val openFileType = if (orgSettingResp != null && orgSettingResp.fileOpenType) 1 else 0
        prepareLessonConfig.openFileMode = openFileType

        setResType(openFileType)

        prepareLessonConfig.shareDomain = OrgSettingUtil.instance.getOrgSettingResp()?.host

        return prepareLessonConfig
    }

    /**
     * Merges speaker, assistants, listeners and the current user in that order. Each user is keyed
     * as "userType_userId" and the first occurrence wins. Example: a speaker with type 1 and id 42
     * takes key "1_42", so a listener with the same key is skipped. The current user is either
     * added with a fresh avatar, or the earlier entry with the same key gets that avatar.
     */
    private fun getClassUser(userClassInfoBean: UserClassInfoBean): ArrayList<User> {
        val speaker: UserClassInfoResponse.UserInfoBean? = userClassInfoBean.speaker
        val assistants: List<UserClassInfoResponse.UserInfoBean>? = userClassInfoBean.assistants
        val listeners: List<UserClassInfoResponse.UserInfoBean>? = userClassInfoBean.listeners
        val me: UserClassInfoResponse.UserInfoBean? = userClassInfoBean.me
        val filterUserId = mutableListOf<String>()
        val userInfos: MutableList<UserClassInfoResponse.UserInfoBean> = ArrayList()
        if (speaker != null) {
            val key = "${speaker.userType}_${speaker.userId}"
            if (!filterUserId.contains(key)) {
                filterUserId.add(key)
                userInfos.add(speaker)
            }
        }
        if (assistants != null && assistants.isNotEmpty()) {
            for (userInfo in assistants) {
                val key = "${userInfo.userType}_${userInfo.userId}"
                if (!filterUserId.contains(key)) {
                    filterUserId.add(key)
                    userInfos.add(userInfo)
                }
            }
        }
        if (listeners != null && listeners.isNotEmpty()) {
            for (userInfo in listeners) {
                val key = "${userInfo.userType}_${userInfo.userId}"
                if (!filterUserId.contains(key)) {
                    filterUserId.add(key)
                    userInfos.add(userInfo)
                }
            }
        }
        if (me != null) {
            val key = "${me.userType}_${me.userId}"
            if (!filterUserId.contains(key)) {
                filterUserId.add(key)
                // The current user's avatar is rebuilt from the login record and the OEM server,
                // so it shows the latest avatar rather than the one in the class info.
                me.avatar = StringUtil.getRealImgUrl(LoginRespUtil.getAvatarUrl(), BriretixProp.getOem_server())
                userInfos.add(me)
            } else {
                // The loop stops at the first member with the same key. Because the list was
                // de-duplicated by that key, only one entry can match.
                for (member in userInfos) {
                    val memberKey = "${member.userType}_${member.userId}"
                    if (TextUtils.equals(key, memberKey)) {
                        member.avatar = StringUtil.getRealImgUrl(LoginRespUtil.getAvatarUrl(), BriretixProp.getOem_server())
                        break
                    }
                }
            }
        }
        val members = ArrayList<User>()
        if (userInfos.isNotEmpty()) {
            for (member in userInfos) {
                val user = UserUtil.toUser(member)
                // Each converted User is checked against the pending excused-absence ids, using
                // the unique id derived from the source member.
                ExcusedAbsenceHelper.applyExcusedAbsence(user, ExcusedAbsenceHelper.uniqueIdOf(member), pendingExcusedAbsenceUniqueIds)
                members.add(user)
            }
        }
        return members
    }

    /**
     * Saves the dialog's choices into the shared fields before dismissing the dialog and starting
     * uploadConfirmed on IO. mUploadFileListener later reads those fields, so they must be written
     * before the upload begins.
     */
    private val mUploadListener: UploadFileDialog.Listener = object : UploadFileDialog.Listener {
        override fun onConfirm(type: Int, dirId: String?, name: String?, sameFileId: String?, data: UpimeBoardData?) {
            mFileType = type
            mDirId = dirId
            mName = name
            mSameFileId = sameFileId
            mPbFilePath = data?.uploadDir
            if (mUploadFileDialog != null) {
                mUploadFileDialog!!.dismiss()
            }
            CoroutineScope(Dispatchers.IO).launch { uploadConfirmed(data, type, this@EnterClassManager) }
        }
    }

    /**
     * Stores the board's context and callback even when no dialog can be built. With a null
     * context, mUploadFileDialog becomes null and nothing is shown, but the callback stays
     * pending.
     */
    fun showUploadFileDialog(context: Context?, name: String?, data: UpimeBoardData?, callback: IBoardCallback?) {
        mUpimeContext = context
        mPrepareCallBack = callback
        mUploadFileDialog = if (context == null) {
            null
        } else {
            UploadFileDialog(context, name, data, mUploadListener)
        }
        if (mUploadFileDialog != null && !mUploadFileDialog!!.isShowing) {
            mUploadFileDialog!!.show()
        }
    }

    /**
     * The dialog is built only on the first call. Its text comes from mContext, so it is null when
     * no context is held, and it is hosted on mUpimeContext.
     */
    fun showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = mUpimeContext?.let { CustomProgressDialog.getMyDialog(it, mContext?.getString(cn.briretix.yxt.base.R.string.saving), true) }
        }
        if (mLoadingDialog != null && !mLoadingDialog!!.isShowing) {
            mLoadingDialog!!.show()
        }
    }

    /**
     * Only hides the dialog; the reference is kept so the next showLoadingDialog reuses it.
     */
    fun dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog!!.dismiss()
        }
    }

    /**
     * Unique ids that getClassUser marks as excused absence on the members it builds; starts
     * empty.
     */
    internal var pendingExcusedAbsenceUniqueIds: Set<String> = emptySet()

    /**
     * Stores the meeting query for setConfigClass and logs the exam flags. Safe calls are used
     * here because sdkClientConfig may be null.
     */
    private fun setMeetingQuery(meetingQuery: MeetingQuery) {
        this.meetingQuery = meetingQuery
        val config = meetingQuery.sdkClientConfig
        val enableExam = config?.let { it.enableLiveclassExam}
        val enableZuoye = config?.enableLiveclassZuoye
        val enableTestStem = config?.enableTestStemMode
        YXTLog.i(TAG,"[LiveclassExam] setMeetingQuery enableLiveclassExam=$enableExam enableLiveclassZuoye=$enableZuoye enableTestStemMode=$enableTestStem")
    }

    /**
     * Second entry that builds the ClassConfig from ready-made StartUpParams instead of
     * meetingQuery and mClassParams, and launches with ExpAndNoSegregationClassListener. A null
     * StartUpParams returns at once. mContext is filled only when empty, so a context from an
     * earlier entry wins. With no styleUpime, the safe calls mean nothing launches.
     */
    fun startUpime(context: Context?, startUpParams: UpimeUtils.StartUpParams?) {
        if (startUpParams == null) {
            return
        }
        if (mContext == null) {
            mContext = context
        }

        // Example: when className is empty and the query carries a non-empty topic, the decoded
        // topic becomes both the class name and mLessonName.
        startUpParams.className = lessonNameForSave(startUpParams.className, startUpParams.query)
        mLessonName = startUpParams.className
        YXTLog.i(TAG, "startUpime:$startUpParams")

        mIsInviteCode = startUpParams.isFromInvite

        mTaskGen = startUpParams.mTaskGen
        // The log prints the role, or a placeholder word when the role is empty.
        YXTLog.i(TAG, "我在课堂里的角色  " + if (!TextUtils.isEmpty(startUpParams.role)) startUpParams.role else "空")
        val classConfig = ClassConfig()

        classConfig.deviceType = if (DeviceUtil.isPad()) 2 else 1

        classConfig.classURL = startUpParams.query
        classConfig.defaultPermission = StringUtil.getDefaultPermission(startUpParams.query)
        YXTLog.i(TAG, "课堂defaultPermission: " + classConfig.defaultPermission)
        classConfig.token = LoginRespUtil.getToken()
        classConfig.host = BriretixProp.getRealoem_server()
        val backupApiRoute = EnvUtil.getBackupApiRoute(EnvUtil.getLoginEnv(context))
        classConfig.fallbackHosts = listOf(backupApiRoute)
        classConfig.userName = startUpParams.name
        classConfig.inviteCode = startUpParams.inviteCode
        classConfig.liveConnect=startUpParams.liveConnect
        classConfig.shouldOpenCamera=startUpParams.shouldOpenCamera
        classConfig.enableRearCamera=startUpParams.enableRearCamera
        if (TextUtils.equals(BriretixProp.getOem(),"ai")){
            classConfig.platform = "ai"
        }
        if (TextUtils.equals(BriretixProp.getOem(),"hx")){
            classConfig.platform = "hx"
        }
        classConfig.features = classConfig.features or if (OrgSettingUtil.instance.getSupportCast()) 16 else 0
        classConfig.skinId = SpUtil.getLessonSkinId("lesson.skin.id" + LoginRespUtil.getBriretixUserId())
        classConfig.allowLocalPPT = false
        classConfig.hideOtherClient = startUpParams.isHideOtherClient

        classConfig.teachToolTypes = startUpParams.getSdkClientConfig().upimeTeacherTool

        classConfig.supportUndo = true
        classConfig.endRemindTime = startUpParams.endRemindTime
        classConfig.enableInteractPpt = true
        classConfig.useNewSmallBoard = true

        classConfig.keyForColor = KEY_COLOR_CLASS + SpUtil.getLoginName()

        // Same rule as setConfigClass, except that the live flag comes from StartUpParams and the
        // staff check uses startUpParams.isAssistant.
        if (classConfig.liveConnect){
            classConfig.mobileTeaching = false
        }else{
            classConfig.mobileTeaching = (LoginRespUtil.isTeacher() || startUpParams.isAssistant) && !DeviceUtil.isPad()
            if (SdkOrgConfigUtil.isUseSdk) {
                classConfig.mobileTeaching = SdkOrgConfigUtil.enableMobileTeaching
            }
        }

        if (SdkOrgConfigUtil.isUseSdk) {
            classConfig.showStudentClassElapsedTime = SdkOrgConfigUtil.showStudentClassElapsedTime
        }

        // Open-file mode comes only from the openFileType query value and defaults to 0 when that
        // value is absent.
        val openFileType = UriUtil.getQuery(startUpParams.query, KEY_OPEN_FILE_TYPE)
        val resType: Int = if (!TextUtils.isEmpty(openFileType)) openFileType!!.toIntOrNull() ?: 0 else 0
        setResType(resType)
        classConfig.openFileMode = resType
        if(OrgSettingUtil.instance.getEnableClassIconTag()){
            classConfig.features = classConfig.features or 2
        }
        classConfig.features = classConfig.features or 0x6c

        // Null members are skipped. The cast works because members was created as an ArrayList.
        if (startUpParams.memberList != null) {
            val members: MutableList<User> = ArrayList()
            for (member in startUpParams.memberList) {
                if (member == null) {
                    continue
                }
                members.add(member.toUser())
            }
            classConfig.classMember = members as ArrayList<User>
        }
        classConfig.isMultiClass = startUpParams.isMultiClass
        if (startUpParams.teachingList != null) {
            classConfig.webviewList = startUpParams.teachingList
        }

        // Same role split as setConfigClass, but here missing org settings allow sending:
        // orgSettingResp null makes the expression true.
        if (!LoginRespUtil.isAssistant() && !startUpParams.teacherAsAssistant) {
            if (LoginRespUtil.isTeacher()) {
                classConfig.enableSendMessage = startUpParams.orgSettingResp == null
                        || startUpParams.orgSettingResp.sendMsgByTeacher()
            }
        } else {
            classConfig.enableSendMessage = startUpParams.orgSettingResp == null
                    || startUpParams.orgSettingResp.sendMsgByAssistant()
        }

        if (startUpParams.liveConnect){
            classConfig.residentCamera=false
        }else{
            classConfig.residentCamera=startUpParams.getSdkClientConfig().residentCamera
        }
        classConfig.auxiliaryCamera = startUpParams.getSdkClientConfig().auxiliaryCamera
        classConfig.keyForColor = KEY_COLOR_CLASS + SpUtil.getLoginName()
        // Decides the record-screen ban from the org settings, the invite flag and the user's
        // role; see setFobiddenRecordScreen.
        setFobiddenRecordScreen(classConfig, startUpParams)
        classConfig.enableLiveSign = startUpParams.getSdkClientConfig().enableLiveSign
        classConfig.enableLiveOfflineSign = startUpParams.getSdkClientConfig().enableLiveOfflineSign
        classConfig.supportLocalFile = startUpParams.getSdkClientConfig().enableSdkLocalFile
        if (!LoginRespUtil.isTeacherOrAssistant() && !LoginRespUtil.isAssistant()) {
            classConfig.forbiddenScreenShot = startUpParams.getSdkClientConfig().screenshotOfStu
        }
        classConfig.supportHighlighter = startUpParams.getSdkClientConfig().enableHiliter
        classConfig.showAssistantMember = startUpParams.getSdkClientConfig().showAssistantMember
        classConfig.showTeacherMember = startUpParams.getSdkClientConfig().showTeacherMember
        classConfig.enableVote = startUpParams.getSdkClientConfig().enableVote == 1
        applyOralEvalConfig(
            config = classConfig,
            meetingUrl = startUpParams.query,
            enableFromSdk = startUpParams.getSdkClientConfig().enableOralEval,
            modeFromSdk = startUpParams.getSdkClientConfig().oralEvalMode
        )
        classConfig.enableBrowser = startUpParams.getSdkClientConfig().enableBrowser == 1
        classConfig.enableStarShow = startUpParams.getSdkClientConfig().enableStarShow == 1
        classConfig.enableLiveCommerce = startUpParams.getSdkClientConfig().enableLiveCommerce
        classConfig.enableLiveclassExam = startUpParams.getSdkClientConfig().enableLiveclassExam
        classConfig.enableLiveclassHomework = startUpParams.getSdkClientConfig().enableLiveclassZuoye
        classConfig.enableTestStemMode = startUpParams.getSdkClientConfig().enableTestStemMode
        EmbedFeatureConfigDefaults.applyExamEmbedFeatureConfigs(classConfig)
        YXTLog.i(TAG,"[LiveclassExam] startUpime ClassConfig.enableLiveclassExam=${classConfig.enableLiveclassExam} enableLiveclassHomework=${classConfig.enableLiveclassHomework} enableTestStemMode=${classConfig.enableTestStemMode} embedFeatureConfigs.size=${classConfig.embedFeatureConfigs?.size ?: 0}")
        classConfig.enableRecallMsg = startUpParams.getSdkClientConfig().enableRecallMsg == 1
        classConfig.sepLiveMsg = startUpParams.getSdkClientConfig().sepLiveMsg
        classConfig.enableAns = startUpParams.getSdkClientConfig().enableAns
        classConfig.agora3AVersion = startUpParams.getSdkClientConfig().agora3AVersion
        classConfig.agoraAECVersion = startUpParams.getSdkClientConfig().agoraAECVersion
        classConfig.enableFullRangeColorSpace = startUpParams.getSdkClientConfig().agoraFullColor == 1
        // On this path the isolated group is only an empty marker, attached when
        // dataIsolatedByClass is above 0; no counts or group ids are filled in.
        if (startUpParams.getSdkClientConfig().dataIsolatedByClass > 0) {
        val isolatedGroup = IsolatedGroup()
        classConfig.isolatedGroup = isolatedGroup
        }

        classConfig.enableUploadLog = false
        classConfig.enableSaveBoard = true
        classConfig.enableSaveImageToMyFile = !SdkOrgConfigUtil.isUseSdk && LoginRespUtil.isTeacherOrAssistant()

        classConfig.canShareBoardToHistory = true

        classConfig.disableShareClass = !LoginRespUtil.hasInvitePermission()

        if (LoginRespUtil.isStudent()) {
            classConfig.chatMsgPopup = startUpParams.getSdkClientConfig().chatMsgPopup
        }

        classConfig.aiPoints = startUpParams.getSdkClientConfig().liveClassAiPoints

        classConfig.enableLiveclassSignRollcall = startUpParams.getSdkClientConfig().enableLiveclassSignRollcall

        // On this path both teachers and assistants get the org's page-tracking setting.
        if (LoginRespUtil.isTeacherOrAssistant()) {
            val enable = OrgSettingUtil.instance.enableCoursewarePageTracking()
            classConfig.enableSaveDocIndex = enable
        }

        classConfig.shareDomain = OrgSettingUtil.instance.getOrgSettingResp()?.host

        // The provider and listeners are registered before launchLiveClass, so the board has them
        // from its first frame.
        addCustomInfoProvider()
        setBrowserHomeHosts()
        setShopUrlHost()
        setSaveImageToMyFileListener()

        UpimeParamsUtil.instance.styleUpime?.launchLiveClass(classConfig, ExpAndNoSegregationClassListener(startUpParams.className))


        // Same 1.5 s debounce as the isolated path, but it uses mLastClickTime, which clear() does
        // not reset.
        UpimeParamsUtil.instance.styleUpime?.addScanCodeListener { mode, params ->
            // Ignore repeated scans within 1.5 seconds
            val time = System.currentTimeMillis()
            if(time - mLastClickTime < 1500){
                return@addScanCodeListener
            }else{
                mLastClickTime = time
            }

            YXTLog.i(TAG, "扫码登录: $mode  $params")
            mScanMode = mode
            val bundle = Bundle()
            bundle.putString("scan_meeting_id",params)
            RouterManager.routeToWithFlag("/common/base/src/main/java/cn/briretix/yxt/base/activity/QrCodeActivity", Intent.FLAG_ACTIVITY_NEW_TASK,"scan_meeting_id",bundle)
        }
    }

 /**
  * Returns at once on null input. The initial flag comes from the org settings when present,
  * otherwise from the SDK config, otherwise false. Example: org settings present with the ban off
  * and the SDK switch on gives false, because the org value wins. A false flag leaves the config
  * untouched; an invite entry takes the flag as it is; otherwise role decides.
  */
 fun setFobiddenRecordScreen(config: ClassConfig?, startUpParams: UpimeUtils.StartUpParams?) {
        if (config == null || startUpParams == null) return

        val orgSettingResp = startUpParams.orgSettingResp
        val sdkClientConfig = startUpParams.sdkClientConfig

        val isDisableRecordScreenInitialValue = when {
            orgSettingResp != null -> orgSettingResp.isDisableRecordScreen()
            sdkClientConfig != null -> sdkClientConfig.antiScreenRecordSwitch
            else -> false
        }

        if (!isDisableRecordScreenInitialValue) return

        if (mIsInviteCode) {
            config.forbiddenRecordScreen = isDisableRecordScreenInitialValue
            return
        }

        var finalForbiddenRecordScreen = false

        // A plain teacher (not acting as assistant) may record the screen
        if (!LoginRespUtil.isTeacherOrAssistant() ||
                LoginRespUtil.isAssistant() ||
                startUpParams.teacherAsAssistant) {
            // Assistants, non-staff users and teachers entering as assistants get the ban; a plain
            // teacher keeps false.
            finalForbiddenRecordScreen = isDisableRecordScreenInitialValue
        }

        YXTLog.i(TAG, "Is disable recording screen in class. $finalForbiddenRecordScreen")
        config.forbiddenRecordScreen = finalForbiddenRecordScreen
    }

    /**
     * The board supplies a parameter and a listener. The parameter is used as the meeting id for
     * the student-audio query, and the listener receives true only when canOpenAudio is 1; a null
     * response gives false. A call with a null listener is ignored, and a null parameter throws at
     * the !! operator.
     */
    private fun addCustomInfoProvider() {
        UpimeParamsUtil.instance.styleUpime?.addCustomInfoProvider { param: String?, listener ->
            if (listener != null) {
                getStudentOpenAudio(param!!) { resp ->
                    listener.onSuccess(resp?.canOpenAudio == 1)
                }
            }
        }
    }

    /**
     * Registers the live-class activity tracker before installing the embed-page host. Page URLs
     * are built by ShopUrlBuilder and page opens go through openShopPageUrl.
     */
    private fun setShopUrlHost() {
        mContext?.let(LiveClassActivityTracker::ensureRegistered)
        UpimeParamsUtil.instance.styleUpime?.addEmbedPageUrlListener(object : IShopUrlHost {
            override fun getEmbedPageUrl(request: EmbedPageUrlRequest, callback: ShopUrlCallback) {
                resolveEmbedPageUrl(request, callback)
            }

            override fun openShopPageUrl(payload: ShopOpenPagePayload) {
                this@EnterClassManager.openShopPageUrl(payload)
            }
        })
    }

    /**
     * Only staff get a save-image handler; for other roles nothing is registered.
     */
    private fun setSaveImageToMyFileListener() {
        if (!LoginRespUtil.isTeacherOrAssistant()) return
        UpimeParamsUtil.instance.styleUpime?.addSaveImageToMyFileListener(object : ISaveImageToMyFileListener {
            override fun onSaveImageToMyFile(
                context: Context?,
                imagePath: String?,
                fileName: String?,
                callback: IBoardCallback?
            ) {
                saveImageToMyFile(context, imagePath, fileName, callback)
            }
        })
    }

    /**
     * Answers synchronously: the URL is built, logged and returned through the callback on the
     * caller's thread.
     */
    private fun resolveEmbedPageUrl(request: EmbedPageUrlRequest, callback: ShopUrlCallback) {
        val url = ShopUrlBuilder.build(request)
        YXTLog.i(TAG, "getEmbedPageUrl: request=$request url=$url")
        callback.onResult(url)
    }

    /**
     * The payload URL is trimmed and the open-page parameters are appended; an empty result stops
     * here. When the live-class activity is known, the page opens as an overlay on it. Otherwise
     * the page is routed as a standalone screen with an orientation from
     * ShopPageOrientationHelper.
     */
    fun openShopPageUrl(payload: ShopOpenPagePayload) {
        val parsedUrl = ShopUrlBuilder.appendOpenPageParams(payload.url.trim())
        if (parsedUrl.isEmpty()) {
            YXTLog.w(TAG, "openShopPageUrl: empty url. payload=$payload")
            return
        }

        mContext?.let(LiveClassActivityTracker::ensureRegistered)
        val hostActivity = LiveClassActivityTracker.getLiveClassActivity()
        if (hostActivity != null) {
            YXTLog.i(TAG, "openShopPageUrl: url=$parsedUrl, useOverlay=true")
            ShopPageOverlayController.show(hostActivity, parsedUrl)
            return
        }

        // The application context is preferred, with mContext itself as the fallback. If neither
        // exists, the open is dropped with a warning.
        val context = mContext?.applicationContext ?: mContext
        if (context == null) {
            YXTLog.w(TAG, "openShopPageUrl: context is null. url=$parsedUrl")
            return
        }

        val orientation = ShopPageOrientationHelper.resolveFromSource(hostActivity)
        YXTLog.i(TAG, "openShopPageUrl: url=$parsedUrl, useOverlay=false, orientation=$orientation")
        LiveClassRouterManager.openShopPage(context, parsedUrl, orientation)
    }

    /**
     * Installs the favorites and categories hosts, each forwarding to the private handlers below;
     * nothing happens without styleUpime.
     */
    private fun setBrowserHomeHosts() {
        val styleUpime = UpimeParamsUtil.instance.styleUpime
        if (styleUpime != null) {
            styleUpime.setBrowserHomeFavoritesHost(object : IBrowserHomeFavoritesHost {
                override fun onFetchFavorites(callback: BrowserHomeFavoritesFetchCallback) {
                    this@EnterClassManager.onFetchFavorites(callback)
                }

                override fun onRemovefavorite(items: List<BrowserHomeFavoriteWireItem>, callback: BrowserHomeFavoritesMutationCallback) {
                    this@EnterClassManager.onRemovefavorite(items, callback)
                }

                override fun onAddFavorite(item: BrowserHomeFavoriteCandidateItem, callback: BrowserHomeFavoritesMutationCallback) {
                    this@EnterClassManager.onAddFavorite(item, callback)
                }
            })

            styleUpime.setBrowserHomeCategoriesHost(object : IBrowserHomeCategoriesHost {
                override fun onFetchCategories(callback: BrowserHomeCategoriesFetchCallback) {
                    this@EnterClassManager.onFetchCategories(callback)
                }
            })
        }
    }

    /**
     * Calls the same shortcuts endpoint as onFetchCategories but returns only favorites. An HTTP
     * error keeps the HTTP code and message, a null body gives code 8, and a parsed body gives a
     * success payload. Every outcome, including exceptions, reaches the callback on the main
     * thread.
     */
    private fun onFetchFavorites(callback: BrowserHomeFavoritesFetchCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = RetrofitHelper.getHttpService().getMyBrowserShortcuts(BrowserShortcutGetMyReq())
                val body = response.body()
                var payload = if (!response.isSuccessful) {
                    YXTLog.e(TAG, "Fetch browser home data http failed. code: ${response.code()}")
                    BrowserHomeFetchPayload.failure(response.code(), response.message())
                } else if (body == null) {
                    YXTLog.e(TAG, "Fetch browser home data failed. body is null.")
                    BrowserHomeFetchPayload.failure(8, "empty response")
                } else {
                    body.toBrowserHomeFetchPayload().apply {
                        YXTLog.i(TAG, "Fetch browser home data success. categories: ${body.categories.orEmpty().size}, favorites: ${body.favorites.orEmpty().size}")
                    }
                }

                // For payloads of kind 1, the categories are dropped and only the favorites are
                // kept.
                if (payload.kind == 1) {
                    payload = BrowserHomeFetchPayload.success(emptyList(), payload.favorites)
                }
                withContext(Dispatchers.Main) {
                    postFavoritesPayload(callback, payload)
                }
            } catch (e: ErrorResp) {
                YXTLog.e(TAG, "Fetch browser home data failed. code: ${e.code}")
                withContext(Dispatchers.Main) {
                    postFavoritesPayload(callback, BrowserHomeFetchPayload.failure(e.code, e.message))
                }
            } catch (e: Exception) {
                YXTLog.e(TAG, "Fetch browser home data exception. $e")
                withContext(Dispatchers.Main) {
                    postFavoritesPayload(callback, BrowserHomeFetchPayload.failure(BrowserHomeMutationPayload.CODE_EXCEPTION, e.message))
                }
            }
        }
    }

    /**
     * Mirror of onFetchFavorites: same endpoint and the same error mapping, but a kind-1 payload
     * keeps only the categories.
     */
    private fun onFetchCategories(callback: BrowserHomeCategoriesFetchCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = RetrofitHelper.getHttpService().getMyBrowserShortcuts(BrowserShortcutGetMyReq())
                val body = response.body()
                var payload = if (!response.isSuccessful) {
                    YXTLog.e(TAG, "Fetch browser home categories http failed. code: ${response.code()}")
                    BrowserHomeFetchPayload.failure(response.code(), response.message())
                } else if (body == null) {
                    YXTLog.e(TAG, "Fetch browser home categories failed. body is null.")
                    BrowserHomeFetchPayload.failure(8, "empty response")
                } else {
                    body.toBrowserHomeFetchPayload().apply {
                        YXTLog.i(TAG, "Fetch browser home categories success. categories: ${body.categories.orEmpty().size}")
                    }
                }

                if (payload.kind == 1) {
                    payload = BrowserHomeFetchPayload.success(payload.categories, emptyList())
                }
                withContext(Dispatchers.Main) {
                    postCategoriesPayload(callback, payload)
                }
            } catch (e: ErrorResp) {
                YXTLog.e(TAG, "Fetch browser home categories failed. code: ${e.code}")
                withContext(Dispatchers.Main) {
                    postCategoriesPayload(callback, BrowserHomeFetchPayload.failure(e.code, e.message))
                }
            } catch (e: Exception) {
                YXTLog.e(TAG, "Fetch browser home categories exception. $e")
                withContext(Dispatchers.Main) {
                    postCategoriesPayload(callback, BrowserHomeFetchPayload.failure(BrowserHomeMutationPayload.CODE_EXCEPTION, e.message))
                }
            }
        }
    }

    /**
     * An empty item list fails at once with code 4, synchronously on the caller's thread;
     * otherwise removal runs on IO.
     */
    private fun onRemovefavorite(items: List<BrowserHomeFavoriteWireItem>, callback: BrowserHomeFavoritesMutationCallback) {
        val ids = items.map { it.id }
        if (ids.isEmpty()) {
            YXTLog.e(TAG, "Remove browser home favorites failed. ids is empty.")
            callback.onResult(BrowserHomeMutationPayload.fail(4, "empty ids"))
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            removeFavoritesSuspend(ids, this@EnterClassManager, callback)
        }
    }

    /**
     * An empty name or URL fails at once with code 4 before any request; otherwise the add runs on
     * IO.
     */
    private fun onAddFavorite(item: BrowserHomeFavoriteCandidateItem, callback: BrowserHomeFavoritesMutationCallback) {
        if (item.name.isEmpty() || item.url.isEmpty()) {
            YXTLog.e(TAG, "Add browser home favorite failed. item: $item")
            callback.onResult(BrowserHomeMutationPayload.fail(4, "empty name or url"))
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            addFavoriteSuspend(item, this@EnterClassManager, callback)
        }
    }

    /**
     * A null response or null lists become empty lists, and null strings become "". Example: a
     * category with a null name and no items becomes a category titled "" with no bookmarks. The
     * result is always a success payload.
     */
    private fun BrowserShortcutGetMyResp?.toBrowserHomeFetchPayload(): BrowserHomeFetchPayload {
        val categories = (this?.categories.orEmpty()).map { category ->
            val categoryTitle = category.name.orEmpty()
            val bookmarks = (category.items.orEmpty()).map { item ->
                BrowserHomeBookmarkModel(
                    item.name.orEmpty(),
                    item.url.orEmpty(),
                    item.icon.orEmpty()
                )
            }
            BrowserHomeCategoryModel(categoryTitle, bookmarks)
        }
        val favorites = (this?.favorites.orEmpty()).map { favorite ->
            BrowserHomeFavoriteItemModel(
                favorite.snapName.orEmpty(),
                favorite.snapUrl.orEmpty(),
                favorite.id,
                favorite.snapIcon.orEmpty()
            )
        }
        return BrowserHomeFetchPayload.success(categories, favorites)
    }

    /**
     * Converts one favorite the same way as the favorites mapping above; a null receiver returns
     * null.
     */
    internal fun BrowserShortcutFavorite?.toBrowserHomeFavoriteItem(): BrowserHomeFavoriteItemModel? {
        if (this == null) return null
        return BrowserHomeFavoriteItemModel(
            this.snapName.orEmpty(),
            this.snapUrl.orEmpty(),
            this.id,
            this.snapIcon.orEmpty()
        )
    }

    /**
     * Server code 130012 is replaced with the localized limit-reached text; every other code
     * passes the server message through unchanged.
     */
    internal fun resolveBrowserHomeFavoriteAddFailMessage(code: Int, message: String?): String? {
        if (code == 130012) {
            return ResourceUtils.getString(cn.briretix.yxt.http.R.string.browser_home_favorite_add_limit_reached)
        }
        return message
    }

    /**
     * A non-empty name is kept. Otherwise the decoded topic query value is used when it is
     * non-empty. Example: an empty name with a query carrying a topic returns that topic; with no
     * query or no topic, the original name (null or "") comes back.
     */
    private fun lessonNameForSave(name: String?, query: String?): String? {
        if (!name.isNullOrEmpty()) return name
        if (query.isNullOrEmpty()) return name

        val topic = decodeQueryTopic(rawQueryValue(query, "topic"))
        if (topic.isNullOrEmpty()) {
            return name
        }
        YXTLog.i(TAG, "lesson name from topic: $topic")
        return topic
    }

    fun saveImageToMyFile(context: Context?, imagePath: String?, fileName: String?, callback: IBoardCallback?) {
        val path = imagePath?.removePrefix("file://")?.trim().orEmpty()
        val imageFile = path.takeIf { it.isNotEmpty() }?.let { File(it) }
        if (imageFile == null || !imageFile.exists()) {
            YXTLog.w(TAG, "saveImageToMyFile invalid. path=$path")
            callback?.onSaveFailed("invalid image")
            return
        }

        val activityToShow = findActivity(context ?: mContext)
        if (activityToShow == null || activityToShow.isFinishing || activityToShow.isDestroyed) {
            YXTLog.w(TAG, "saveImageToMyFile missing activity")
            callback?.onSaveFailed("missing context")
            return
        }

        val suffix = imageFileSuffix(fileName, imageFile)
        activityToShow.runOnUiThread {
            if (activityToShow.isFinishing || activityToShow.isDestroyed) {
                YXTLog.w(TAG, "saveImageToMyFile activity destroyed")
                callback?.onSaveFailed("missing context")
                return@runOnUiThread
            }

            // The activity becomes mUpimeContext, so a loading dialog built later for this save
            // attaches to it.
            mUpimeContext = activityToShow
            val dialog = UploadFileDialog(
                activityToShow,
                mLessonName,
                null,
                saveImageDialogListener(activityToShow, path, callback),
                false,
                suffix
            )
            mUploadFileDialog = dialog
            if (!dialog.isShowing) {
                mUploadFileDialog?.show()
            }
        }
    }

    /**
     * Walks down the ContextWrapper chain until it reaches an Activity. It stops when the base is
     * null or is the wrapper itself, which prevents an endless loop. A context that is not a
     * wrapper, or a chain with no Activity, returns null.
     */
    private fun findActivity(context: Context?): Activity? {
        var current = context
        while (current is ContextWrapper) {
            when (current) {
                is Activity -> return current
            }
            val base = current.baseContext
            if (base == null || base == current) break
            current = base
        }
        return null
    }

    /**
     * The file name's extension is tried first, then the file's. Examples: "Board.JPEG" gives
     * "jpg". "board" has no dot, so the empty value is skipped and a file "x.webp" gives "webp".
     * "a.tiff" on "b.heic" matches neither and gives "png".
     */
    private fun imageFileSuffix(fileName: String?, imageFile: File): String {
        for (candidate in listOf(
            fileName?.substringAfterLast('.', missingDelimiterValue = ""),
            imageFile.extension
        )) {
            val suffix = candidate?.lowercase(Locale.ROOT)?.takeIf { it.isNotEmpty() } ?: continue
            when (suffix) {
                "jpeg" -> return "jpg"
                "jpg", "png", "gif", "webp", "bmp" -> return suffix
            }
        }
        return "png"
    }

    /**
     * Maps the suffixes from imageFileSuffix to MIME types; "jpg" and anything else fall to
     * image/jpeg.
     */
    private fun imageContentType(suffix: String): String =
        when (suffix) {
            "png" -> "image/png"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            "bmp" -> "image/bmp"
            else -> "image/jpeg"
        }

    /**
     * Checks the file, folder id and name before uploading; a failure dismisses the loading dialog
     * and reports "invalid image". The object name is the current time in milliseconds plus the
     * suffix, for example "1234.png". The upload passes type 1 and the matching content type.
     */
    internal fun uploadSavedImage(
        uploadContext: Context,
        localPath: String,
        dirId: String?,
        fileName: String?,
        sameFileId: String?,
        callback: IBoardCallback?
    ) {
        val file = File(localPath)
        if (!file.exists() || dirId.isNullOrEmpty() || fileName.isNullOrEmpty()) {
            dismissLoadingDialog()
            callback?.onSaveFailed("invalid image")
            return
        }
        val suffix = imageFileSuffix(fileName, file)
        val objectName = "${System.currentTimeMillis()}.$suffix"
        UploadFileManager.getInstance(uploadContext).uploadFileToOss(localPath, 1, imageContentType(suffix), objectName,
            uploadedImageListener(dirId, fileName, sameFileId, uploadContext, localPath, callback))
    }

    /**
     * Returns true only when the upload context still resolves to a live activity. Both branches
     * dismiss the loading dialog, but the closed-activity branch wraps it in try/catch, since
     * dismissing a dialog whose window is gone can throw.
     */
    internal fun deliverSaveImageResult(uploadContext: Context): Boolean {
        val activityResult = findActivity(uploadContext)
        if (activityResult == null || activityResult.isFinishing || activityResult.isDestroyed) {
            YXTLog.i(TAG, "saveImageToMyFile skipped, activity destroyed")
            try { dismissLoadingDialog() } catch (e: Exception) { YXTLog.w(TAG, "dismiss loading after exit. ${e.message}") }
            return false
        }
        dismissLoadingDialog()
        return true
    }

    /**
     * Dismisses the loading dialog first, then passes the choices saved by onConfirm (file type,
     * same-file id, name, PB path) and the pending board callback to the shared result handlers.
     */
    internal val mUploadFileListener: UploadFileListener = object : UploadFileListener {
        override fun success(uploadToken: String?, path: String?, url: String?, type: Int, result: ArrayList<Map<String, Any?>>?) {
            dismissLoadingDialog()
            handleUploadSuccess(mContext, path, mPrepareCallBack, url, mFileType, type, mSameFileId, mName)
        }

        override fun failed(errorCode: Int?, errorMessage: String?) {
            dismissLoadingDialog()
            handleUploadFailed(mPrepareCallBack, mSameFileId, mName, mPbFilePath, errorCode)
        }
    }

    /**
     * Fire-and-forget query on IO; the callback is optional and is passed through to the suspend
     * helper.
     */
    fun getStudentOpenAudio(meetingId: String, callback: ((StudentOpenAudioResp?) -> Unit)? = null) {
        CoroutineScope(Dispatchers.IO).launch {
            getStudentOpenAudioSuspend(meetingId, this@EnterClassManager, callback)
        }
    }

    /**
     * Listener for the prepare-lesson board, holding the lesson name it was launched with. On exit
     * it uploads logs and clears the upload manager before calling clear(), because
     * UploadFileManager.getInstance reads mContext, which clear() sets to null.
     */
    private inner class PrepareLessonListener(private val mName: String? = "") : IPrepareLessonListener {
        override fun onPrepareLessonReady(upimeBoard: UpimeBoard) {
            UpimeParamsUtil.instance.setUpimeController(upimeBoard)
            YXTLog.i(TAG, "Prepare lesson ready.")
        }

        override fun onUpimeBoardSaved(context: Context?, upimeBoardData: UpimeBoardData?, callback: IBoardCallback?) {
            showUploadFileDialog(context, mName, upimeBoardData, callback)
            YXTLog.i(TAG, "Prepare lesson saved.")
        }

        override fun onPrepareLessonExited() {
            UploadLogger.uploadLog()
            UploadFileManager.getInstance(mContext).clear()
            clear()
            YXTLog.i(TAG, "Prepare lesson exited.")
        }
    }

    /**
     * Listener for boards launched by startUpime. On exit it posts ClassEvent only for exit codes
     * 1 or 3 when mTaskGen is 5, and always posts LiveExitEvent. It then uploads logs and stops
     * helpers that need mContext, and only after that calls clear().
     */
    private inner class ExpAndNoSegregationClassListener(private val mName: String?) : ILiveClassListener {
        override fun onLiveClassReady(upimeBoard: UpimeBoard) {
            UpimeParamsUtil.instance.setUpimeController(upimeBoard)
        }

        override fun onExited(exitCode: Int, meetingId: String) {
            if ((1 == exitCode || 3 == exitCode) &&
                5 == mTaskGen
            ) {
                EventBus.getDefault().post(ClassEvent(meetingId))
            }
            EventBus.getDefault().post(LiveExitEvent(meetingId, exitCode))

            if (SdkOrgConfigUtil.isUseSdk) {
                YXTLog.i(TAG, SdkOrgConfigUtil.orgName + " user exit live class and upload log.")
                // In SDK org mode logs go through UploaderAsyncTask; otherwise through
                // UploadLogger.
                UploaderAsyncTask(null).execute()
            } else {
                UploadLogger.uploadLog()
            }
            UploadFileManager.getInstance(mContext).clear()
            mContext?.let {
                ShieldWordManager.getInstance(it)?.stopAutoRefresh()
            }
            instance.clear()
        }

        override fun onSkinChanged(skinId: Int) {
            // Saves the skin under the same per-user key that the config builders read, so the
            // next class starts with this skin.
            SpUtil.setLessonSkinId("lesson.skin.id" + LoginRespUtil.getBriretixUserId(), skinId)
        }

        override fun onUpimeBoardSaved(context: Context, upimeBoardData: UpimeBoardData, callback: IBoardCallback) {
            instance.showUploadFileDialog(context, mName, upimeBoardData, callback)
            YXTLog.i(TAG, "LiveClass prepare lesson saved.")
        }
    }

    /**
     * Listener for the isolated-class path. It matches ExpAndNoSegregationClassListener except
     * that the ClassEvent check reads taskGen from mClassParams, which enterClass set before the
     * launch.
     */
    private inner class ClassListener(private val mName: String? = "") : ILiveClassListener {
        override fun onLiveClassReady(upimeBoard: UpimeBoard) {
            UpimeParamsUtil.instance.setUpimeController(upimeBoard)
        }

        override fun onExited(exitCode: Int, meetingId: String?) {
            if ((1 == exitCode || 3 == exitCode) &&
                mClassParams.taskGen == 5
            ) {
                EventBus.getDefault().post(ClassEvent(meetingId))
            }
            EventBus.getDefault().post(LiveExitEvent(meetingId, exitCode))

            if (SdkOrgConfigUtil.isUseSdk) {
                YXTLog.i(TAG, SdkOrgConfigUtil.orgName + " user exit live class and upload log.")
                UploaderAsyncTask(null).execute()
            } else {
                UploadLogger.uploadLog()
            }
            UploadFileManager.getInstance(mContext).clear()
            mContext?.let {
                ShieldWordManager.getInstance(it)?.stopAutoRefresh()
            }
            // clear() comes last because the upload-manager and shield-word cleanup above need
            // mContext, which clear() sets to null.
            clear()
        }

        override fun onSkinChanged(skinId: Int) {
            SpUtil.setLessonSkinId("lesson.skin.id" + LoginRespUtil.getBriretixUserId(), skinId)
        }

        override fun onUpimeBoardSaved(context: Context?, upimeBoardData: UpimeBoardData?, callback: IBoardCallback?) {
            showUploadFileDialog(context, mName, upimeBoardData, callback)
            YXTLog.i(TAG, "LiveClass prepare lesson saved.")
        }
    }

    /**
     * Result contract for a board save upload. mUploadFileListener implements it by dismissing the
     * loading dialog and forwarding the stored choices.
     */
    interface UploadFileListener {
        fun failed(errorCode: Int?, errorMessage: String?)

        fun success(uploadToken: String?, path: String?, url: String?, type: Int, result: ArrayList<Map<String, Any?>>?)
    }
}
