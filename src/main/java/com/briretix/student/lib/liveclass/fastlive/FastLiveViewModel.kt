/*
 * Drives a fast-live viewing screen by combining HTTP lookups with WebSocket command streams and
 * exposing the results as LiveData for the UI. Each HTTP call runs in viewModelScope, logs any
 * exception and posts the response body to its LiveData. In init, the shared CCmdHandler is
 * fetched and its command LiveData are routed through MediatorLiveData into connect status, online
 * count, button visibility and end-time updates. To connect the socket, getLiveUrl must have
 * delivered first, because startWebSocket builds the host from its value; the sign parameters wait
 * for getLiveInfo's answer. Connect-mic state lives in plain fields that the command handlers
 * and UI calls read and overwrite.
 */
package com.briretix.student.lib.liveclass.fastlive

import android.content.Context
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import cn.briretix.yxt.base.liveclass.util.Role
import cn.briretix.yxt.base.liveclass.util.enterclass.EnterClassManager
import cn.briretix.yxt.fastlive.bean.LiveConnectStatus
import cn.briretix.yxt.fastlive.websocket.WebSocketManager
import cn.briretix.yxt.fastlive.websocket.cmd.CCmdHandler
import cn.briretix.yxt.fastlive.websocket.cmd.model.C24OrC25Model
import cn.briretix.yxt.fastlive.websocket.cmd.model.C3003Model
import cn.briretix.yxt.fastlive.websocket.cmd.model.C3004Model
import cn.briretix.yxt.fastlive.websocket.cmd.model.C60Model
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.BasicReq
import cn.briretix.yxt.http.bean.fastlive.GetLiveClassUserResp
import cn.briretix.yxt.http.bean.fastlive.GetLiveHistoryResp
import cn.briretix.yxt.http.bean.fastlive.GetLiveInfoResp
import cn.briretix.yxt.http.bean.fastlive.GetLiveUrlResp
import cn.briretix.yxt.http.bean.fastlive.GetUniqueIdResp
import cn.briretix.yxt.http.bean.fastlive.GetUpimeSignReq
import cn.briretix.yxt.http.bean.fastlive.GetUpimeSignResp
import cn.briretix.yxt.http.bean.fastlive.GetUserInfoResp
import cn.briretix.yxt.http.bean.fastlive.SignParamsBean
import cn.briretix.yxt.http.bean.fastlive.WatchInfoReq
import cn.briretix.yxt.http.bean.fastlive.WatchTJReq
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.sp.SpUtil
import com.briretix.student.lib.liveclass.fastlive.model.LiveConnectBean
import com.briretix.student.lib.liveclass.fastlive.util.FastLiveUtil
import com.briretix.student.lib.liveclass.fastlive.view.LiveConnectDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Holds the state of one live session; the command sources are attached once in init and stay
 * attached for the ViewModel's lifetime.
 */
class FastLiveViewModel : ViewModel() {

    // 直播地址获取结果
    val liveUrlLiveData = MutableLiveData<GetLiveUrlResp>()

    // 快互动直播获取成功结果
    val liveInfoLiveData = MediatorLiveData<GetLiveInfoResp>()

    // 直播时间范围
    val liveTimeRangeLiveData = MutableLiveData<String>()

    // 快互动回放获取历史记录
    val liveHistoryLiveData = MutableLiveData<List<GetLiveHistoryResp>>()

    // 快互动直播在线人数
    val onlineCountLiveData = MediatorLiveData<Int>()

    // 快互动直播在线人数显示开关
    val showOnlineCountLiveData = MediatorLiveData<Boolean>()

    /**
     * Teacher user records returned by getTeacherInfo.
     */
    val teacherInfoLiveData = MutableLiveData<List<GetUserInfoResp>>()

    // 获取到回放直播间所有成员
    val liveClassMembersLiveData = MutableLiveData<GetLiveClassUserResp>()

    // 直播状态
    val liveStatusLiveData = MutableLiveData(LiveStatus.INIT)

    // 连麦状态
    val liveConnectStatusLiveData = MediatorLiveData<LiveConnectBean>()

    // 隐藏/显示连麦按钮
    val isShowConnectBtnLiveData = MediatorLiveData<Boolean>()

    // 隐藏/显示 直播间封面
    val coverInitLiveData = MediatorLiveData<Boolean>()

    /**
     * Obtained from getInstance, so connect calls and the observer added in init act on that
     * shared manager.
     */
    var webSocketManager: WebSocketManager = WebSocketManager.getInstance()

    // 显示/隐藏 消息面板
    var msgPanelVisible = true

    // 教师id
    var teacherId = ""

    // 横屏/竖屏
    var mIsLandscape = MutableLiveData<Boolean>()

    // 获取到正在直播间所有成员
    var mLiveStudents = MutableLiveData<List<GetUserInfoResp>>()

    /**
     * Written only from outside this class.
     */
    var mIsPipModel = MutableLiveData<Boolean>()

    // 是否支持连麦
    var isAllowLiveConnect = true

    // 聊天消息最大字数
    var mChatMsgMaxLen = MutableLiveData<Int>()

    // 是否开启后置摄像头
    var enableRearCamera: Boolean = false

    // 连麦是否需要摄像头
    var isNeedCamera = false

    // 连麦类型
    var liveConnectType: LiveConnectDialog.LiveConnectType? = null

    // 是否允许申请连麦
    var isCanApplyForConnect = false

    /**
     * Set by startUpime; while true, reconnectWebSocket does not reconnect the socket.
     */
    var isLiveConnecting = false

    /**
     * Fetched once in init; observeLiveData and acceptOrRefuseLiveConnect use it, and nothing is
     * wired or sent while it is null.
     */
    var cCmdHandler: CCmdHandler? = null

    /**
     * websocket cmd
     */
    init {
        // Each time the observer fires, the handler is looked up again, and sendC22 then sendC23
        // are sent only if the lookup yields a CCmdHandler.
        webSocketManager.apply {
            // 监听 WebSocket
            addWebSocketObserver({
                (getHandler(CCmdHandler::class.java) as? CCmdHandler)?.sendC22()
                (getHandler(CCmdHandler::class.java) as? CCmdHandler)?.sendC23()
            })
            // This must be assigned before observeLiveData runs; otherwise the let inside that
            // method skips every command source.
            cCmdHandler = getHandler(CCmdHandler::class.java) as CCmdHandler
        }
        observeLiveData()
    }

    /**
     * Routes command streams into view state. Four commands feed liveConnectStatusLiveData through
     * handler methods, which write the value themselves or change only fields. c24Or25CmdLiveData
     * is added to two different mediators, so one command updates both the connect flags and the
     * online-count switch.
     */
    private fun observeLiveData() {
        cCmdHandler?.let { cmdHandler ->
            liveConnectStatusLiveData.addSource(cmdHandler.c3003CmdLiveData) { c3003 ->
                handleC3003Model(c3003)
            }
            liveConnectStatusLiveData.addSource(cmdHandler.c24Or25CmdLiveData) { c24Or25 ->
                handleC24OrC25Model(c24Or25)
            }
            liveConnectStatusLiveData.addSource(cmdHandler.c3004CmdLiveData) { c3004 ->
                handleC3004Model(c3004)
            }
            liveConnectStatusLiveData.addSource(cmdHandler.c60CmdLiveData) { c60 ->
                handleC60Model(c60)
            }
            onlineCountLiveData.addSource(cmdHandler.c3006CmdLiveData) { c3006 ->
                onlineCountLiveData.value = c3006.num
            }
            showOnlineCountLiveData.addSource(cmdHandler.c24Or25CmdLiveData) { c2425 ->
                showOnlineCountLiveData.value = c2425.showOnlineNum()
            }
            isShowConnectBtnLiveData.addSource(cmdHandler.c199CmdLiveData) { c199 ->
                isShowConnectBtnLiveData.value = !c199.isIPadStreaming
            }
            liveInfoLiveData.addSource(cmdHandler.c13CmdLiveData) { c13 ->
                val info = liveInfoLiveData.value
                // Extends the stored end time by c13.minutes in milliseconds. For example, endTime
                // 1,000,000 and 10 minutes gives 1,000,000 + 600,000 = 1,600,000. With no end time
                // the field becomes 0, and with no info loaded nothing changes.
                info?.liveInfo?.endTime = if (info?.liveInfo?.endTime != null) info.liveInfo?.endTime!! + c13.minutes * 60 * 1000 else 0
                liveInfoLiveData.value = info
            }
        }
        // The cover shows only while the status is INIT and a non-empty time range is set; both
        // sources recompute the same condition, so whichever changes last decides.
        coverInitLiveData.addSource(liveStatusLiveData) {
            // The elvis binds tighter than the comparison, so this reads as (length ?: 0) > 0, and
            // a missing range counts as empty.
            coverInitLiveData.value = it == LiveStatus.INIT && liveTimeRangeLiveData.value?.length?:0 > 0
        }
        coverInitLiveData.addSource(liveTimeRangeLiveData) {
            coverInitLiveData.value = liveStatusLiveData.value == LiveStatus.INIT && it.isNotEmpty()
        }
    }

    /**
     * A connect type of 0 hides the connect button and leaves liveConnectType unchanged. 2 selects
     * Video, and any other non-zero value selects Audio. isAllowLiveConnect and the chat length
     * limit are updated in every case.
     */
    fun handleC3003Model(c3003Model: C3003Model) {
        if (c3003Model.liveConnectType == 0) {
            isShowConnectBtnLiveData.value = false
        } else {
            isCanApplyForConnect = c3003Model.isAllowLiveConnect
            liveConnectType =
                if (c3003Model.liveConnectType == 2) LiveConnectDialog.LiveConnectType.Video else LiveConnectDialog.LiveConnectType.Audio
        }
        isAllowLiveConnect = c3003Model.isAllowLiveConnect
        mChatMsgMaxLen.value = c3003Model.chatMsgMaxLen
    }

    /**
     * A null flag leaves both isCanApplyForConnect and isAllowLiveConnect unchanged; a value
     * overwrites both, including any value set earlier by C3003.
     */
    fun handleC24OrC25Model(c24Or25Model: C24OrC25Model) {
        c24Or25Model.isAllowLiveConnect?.let {
            isCanApplyForConnect = it
            isAllowLiveConnect = it
        }
    }

    /**
     * If several users have the Speaker role, the last one in the list becomes teacherId. The
     * connect status is posted only for the entry that FastLiveUtil reports as the current user.
     */
    fun handleC3004Model(c3004Model: C3004Model) {
        c3004Model.liveUsers.forEach { user ->
            if (Role.getRole(user.role) == Role.Speaker) {
                teacherId = user.userId
            }
            if (FastLiveUtil.isMe(user.userId)) {
                liveConnectStatusLiveData.value = LiveConnectBean(
                    status = user.liveConnectStatus,
                    startTime = user.connectStartTime
                )
            }
        }
    }

    /**
     * Maps the C60 connect type to a new connect state. An invitation (1) is shown only if it is
     * addressed to the current login name. Type 3 copies isNeedCamera and enableRearCamera from
     * this ViewModel, so those must be set before it arrives. Types 4 and 14 reset to INIT, 5
     * resets with the teacher-reject flag, and any other value or a null model changes nothing.
     */
    fun handleC60Model(c60Model: C60Model?) {
        when(c60Model?.connectType) {
            // 收到发给自己的连麦邀请
            1 -> {
                if (c60Model?.to == SpUtil.getUniqueLoginName()) {
                    liveConnectStatusLiveData.value = LiveConnectBean(
                        status = LiveConnectStatus.INVITING,
                        from = c60Model?.from,
                        to = c60Model?.to,
                        startTime = c60Model?.startTime,
                        leftTime = c60Model?.leftTime,
                    )
                }
            }
            // 申请连麦中
            2 -> {
                liveConnectStatusLiveData.value = LiveConnectBean(
                    status = LiveConnectStatus.REQUESTING,
                    from = c60Model?.from,
                    to = c60Model?.to,
                    startTime = c60Model?.startTime,
                    leftTime = c60Model?.leftTime,
                )
            }
            // 开始连麦
            3 -> {
                liveConnectStatusLiveData.value = LiveConnectBean(
                    status = LiveConnectStatus.CONNECTING,
                    from = c60Model?.from,
                    to = c60Model?.to,
                    camera = isNeedCamera,
                    enableRearCamera = enableRearCamera
                )
            }
            // 连麦结束
            4,
            14 -> {
                liveConnectStatusLiveData.value = LiveConnectBean(
                    status = LiveConnectStatus.INIT,
                )
            }
            // 被拒绝
            5 -> {
                liveConnectStatusLiveData.value = LiveConnectBean(
                    status = LiveConnectStatus.INIT,
                    isRefuse = true
                )
            }
        }
    }

    /**
     * Posts the body, which holds the socket host and port used by genWebSocketUrl; a
     * non-successful Retrofit response gives a null body, which is posted as is.
     */
    fun getLiveUrl(appId: String, meetingId: String, subId: String) {
        viewModelScope.launch {
            try {
                val response = RetrofitHelper.getFastLiveService().getLiveUrl(appId, meetingId, subId)
                liveUrlLiveData.value = response.body()
            } catch (e: Exception) {
                YXTLog.e(TAG, e.message)
            }
        }
    }

    fun getLiveInfo(appId: String, meetingId: String, subId: String) {
        viewModelScope.launch {
            try {
                val response = RetrofitHelper.getFastLiveService().getLiveInfo(appId, meetingId, subId)
                liveInfoLiveData.value = response.body()
            } catch (e: Exception) {
                YXTLog.e(TAG, e.message)
            }
        }
    }

    /**
     * Runs one chain: get a unique id, build sign params from the loaded live info, request a
     * signature, build the URL, then connect. Missing live-info fields fall back to empty strings
     * or 0. An exception at any step is logged by catch, and no connection is attempted.
     */
    fun startWebSocket() {
        viewModelScope.launch {
            flowOf(null) // 初始不需要任何输入
                // The unique id is the user's unique login name, which the sign and the commands use.
                .map { getUniqueId().also { SpUtil.setUniqueLoginName(it?.uniqueId) } }
                .map { uniqueIdResp ->
                    // The live info is asked for beside the address, and may come after it.
                    val liveInfo = liveInfoLiveData.asFlow().first()?.liveInfo
                    genSignParam(
                        appId = liveInfo?.appId ?: "",
                        subId = liveInfo?.subId ?: "",
                        meetingId = liveInfo?.meetingId ?: "",
                        classOption = liveInfo?.classOption ?: 0,
                        uniqueId = uniqueIdResp?.uniqueId ?: "",
                        endTime = liveInfo?.endTime,
                    )
                }
                .map { getUpimeSign(it) }
                .map { genWebSocketUrl(it?.sign ?: "") }
                .catch { YXTLog.e(TAG, it.message) }
                .collect { webSocketManager.connect(it) }
        }
    }

    /**
     * reconnectWebSocket runs before the status is stored, so it checks the status held before
     * this call. Any status other than PLAYING also stops the periodic watch reports.
     */
    fun updateLiveStatus(liveStatus: LiveStatus) {
        reconnectWebSocket()
        if (liveStatusLiveData.value != liveStatus) {
            liveStatusLiveData.value = liveStatus
        }
        if (liveStatus != LiveStatus.PLAYING) {
            cancelWatchTJ()
        }
    }

    /**
     * Returns the body directly, so a non-successful response gives null, and startWebSocket then
     * uses an empty unique id.
     */
    suspend fun getUniqueId(): GetUniqueIdResp? {
        val service = RetrofitHelper.getFastLiveService()
        val response = service.getUniqueId(BasicReq())
        return response.body()
    }

    /**
     * A null result leads startWebSocket to build the URL with an empty signature.
     */
    suspend fun getUpimeSign(signParams: SignParamsBean?): GetUpimeSignResp?{
        val service = RetrofitHelper.getFastLiveService()
        val response = service.getUpimeSign(GetUpimeSignReq(signParams))
        return response.body()
    }

    // 生成签名参数并保存，供拼接 WebSocket 地址使用
    private fun genSignParam(
        appId: String,
        subId: String,
        meetingId: String,
        videoStream: Int = 6,
        classOption: Int,
        d_switch: Int = 1,
        sepLiveMsg: Int = 0,
        showHisChatMsg: Int = 0,
        loginName: String = SpUtil.getUniqueLoginName().toString(),
        userType: String = "weblistener",
        validTime: Int = 120,
        validBegin: Long = System.currentTimeMillis(),
        uniqueId: String,
        endTime: Long?,
    ): SignParamsBean {
        // validBegin defaults to the time of this call, and validTime to 120. Storing the bean in
        // _signParams is required because genWebSocketUrl reads it later.
        return SignParamsBean(
            appId,
            subId,
            meetingId,
            videoStream,
            classOption,
            d_switch,
            sepLiveMsg,
            showHisChatMsg,
            loginName,
            userType,
            validTime,
            validBegin,
            uniqueId,
            endTime,
        ).also { _signParams = it }
    }

    /**
     * lateinit: genWebSocketUrl throws if genSignParam has not run first, which startWebSocket
     * ensures by ordering its steps.
     */
    private lateinit var _signParams : SignParamsBean
    /**
     * The query string is whatever SignParamsBean's toString produces, followed by the signature;
     * host and port come from the latest liveUrlLiveData value.
     */
    internal fun genWebSocketUrl(sign:String): String {
        return "wss://${liveUrlLiveData.value?.ahost}:${liveUrlLiveData.value?.aport}" +
                "/?$_signParams&signature=$sign"
    }

    /**
     * 获取老师信息
     * @param userId 老师id
     */
    fun getTeacherInfo(userId: Int) {
        // Posts the body to teacherInfoLiveData; failures are only logged.
        viewModelScope.launch {
            try {
                val response = RetrofitHelper.getFastLiveService().getUserInfo(userId)
                teacherInfoLiveData.value = response.body()
            } catch (e: Exception) {
                YXTLog.e(TAG, e.message)
            }
        }
    }

    /**
     * Loads every member of a replay room into liveClassMembersLiveData.
     */
    fun getLiveclassUser(meetingId: String) {
        viewModelScope.launch {
            try {
                val response = RetrofitHelper.getFastLiveService().getLiveClassUser(meetingId)
                liveClassMembersLiveData.value = response.body()
            } catch (e: Exception) {
                YXTLog.e(TAG, e.message)
            }
        }
    }

    /**
     * A single report: userId is sent both as uniqueloginname and userId. The result is ignored,
     * and failures are only logged.
     */
    fun watchInfo(
        appId: String,
        meetingId: String,
        subId: String,
        userId: String,
        name: String
    ) {
        val req = WatchInfoReq(
            appId = appId,
            uniqueloginname = userId,
            userId = userId,
            meetingId = meetingId,
            name = name,
            subId = subId
        )
        viewModelScope.launch {
            try {
                RetrofitHelper.getFastLiveService().watchInfo(req)
            } catch (e: Exception) {
                YXTLog.e(TAG, e.message)
            }
        }
    }

    /**
     * Only one reporting loop runs at a time; watchTJ cancels the previous job before starting a
     * new one.
     */
    private var watchTJJob: Job? = null
    /**
     * lateinit: set by watchTJ and valid only after it has been called.
     */
    internal lateinit var watchTJReq: WatchTJReq

    /**
     * Loads the current live room's students into mLiveStudents.
     */
    fun getLiveStudents(meetingId: String) {
        viewModelScope.launch {
            try {
                val response = RetrofitHelper.getFastLiveService().getLiveStudents(meetingId)
                mLiveStudents.value = response.body()
            } catch (e: Exception) {
                YXTLog.e(TAG, e.message)
            }
        }
    }

    /**
     * Reconnects only while playing and not in a connect session; connect is called with no
     * arguments, so it relies on the manager's own stored target.
     */
    fun reconnectWebSocket() {
        // 连接 WebSocket
        if (liveStatusLiveData.value == LiveStatus.PLAYING && !isLiveConnecting) {
            webSocketManager.connect()
        }
    }

    fun cancelWatchTJ() {
        watchTJJob?.cancel()
    }

    /**
     * Reports viewing time every 300,000 ms (5 minutes) until cancelled. For example, with
     * beginTime 1000, the first report has deltaTime 1000 and endTime near 1005. After a
     * successful send, deltaTime becomes 1005, so the next report covers from 1005 to about
     * 301,005. If a send throws, deltaTime is not advanced, and the next report spans from the
     * last successful endTime.
     */
    fun watchTJ(appId: String, meetingId: String, subId: String, userId: String) {
        watchTJReq = WatchTJReq(appId, meetingId = meetingId, subId = subId, uniqueloginname = userId).also { it.beginTime = System.currentTimeMillis() }
        watchTJJob?.cancel()
        watchTJJob = viewModelScope.launch {
            while (isActive) {
                try {
                    watchTJReq.endTime = System.currentTimeMillis()
                    if (watchTJReq.deltaTime == 0L) {
                        watchTJReq.deltaTime = watchTJReq.beginTime
                    }
                    val fastLiveService = RetrofitHelper.getFastLiveService()
                    val response = fastLiveService.watchTJ(watchTJReq)
                    withContext(Dispatchers.Main) {
                        watchTJReq.deltaTime = watchTJReq.endTime
                    }
                } catch (e: Exception) {
                    YXTLog.e(TAG, e.message)
                }
                delay(300000)
            }
        }
        watchTJJob?.start()
    }

    /**
     * Hands off to EnterClassManager for the connect session. Setting isLiveConnecting first keeps
     * reconnectWebSocket from reconnecting the socket. Watch reporting then stops, and the local
     * connect status is reset to INIT.
     */
    fun startUpime(context: Context, meetingId: Int, subId: Int, camera: Boolean, enableRearCamera: Boolean) {
        YXTLog.i(TAG, "meetingId: $meetingId, subId: $subId, camera: $camera, enableRearCamera: $enableRearCamera")
        isLiveConnecting = true
        val params = EnterClassManager.ClassParams(
            subId,
            meetingId,
            "",
            0,
            teacherAsAssistant = false,
            isLive = true,
            isOpenCamera = camera,
            isUseRearCamera = enableRearCamera
        )
        YXTLog.i(TAG, "enterClass: params=$params")
        EnterClassManager.instance.enterClass(context, params)
        cancelWatchTJ()
        liveConnectStatusLiveData.value = LiveConnectBean(LiveConnectStatus.INIT)
    }

    /**
     * Accepting sends connect type 3 and refusing sends 4, the same codes handleC60Model treats as
     * start and end. A null sender defaults to teacherId, and a null receiver to the current login
     * name. The local status is reset right away instead of waiting for a reply.
     */
    fun acceptOrRefuseLiveConnect(isAccept: Boolean, from:String?, to: String?) {
        val model = C60Model(
            connectType = if (isAccept) 3 else 4,
            from = from ?: teacherId,
            to = to ?: SpUtil.getUniqueLoginName()
        )
        val cmd = C60Model.modelToCmd(model)
        cCmdHandler?.sendCmd(cmd)
        liveConnectStatusLiveData.value = LiveConnectBean(LiveConnectStatus.INIT)
    }

    private var getLiveHistoryJob: Job? = null
    /**
     * A meetingId that is not an integer is ignored. Cancelling the previous job means only the
     * latest request can post to liveHistoryLiveData.
     */
    fun getLiveHistory(meetingId: String) {
        meetingId.toIntOrNull()?.let {
            getLiveHistoryJob?.cancel()
            getLiveHistoryJob = viewModelScope.launch {
                try {
                    val response = RetrofitHelper.getFastLiveService().getLiveHistory(it)
                    liveHistoryLiveData.value = response.body()
                } catch (e: Exception) {
                    YXTLog.e(TAG, e.message)
                }
            }
            getLiveHistoryJob?.start()
        }
    }

    /**
     * Changing the range makes coverInitLiveData re-evaluate whether the cover is shown.
     */
    fun setLiveTimeRange(range: String) {
        liveTimeRangeLiveData.value = range
    }

    companion object {
        internal const val TAG = "FastLiveViewModel"
    }
}
