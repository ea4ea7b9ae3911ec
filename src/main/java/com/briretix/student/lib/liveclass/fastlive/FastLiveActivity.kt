/*
 * Runs a live-class viewer screen. It reads the app, meeting and sub ids from the launching intent
 * and asks FastLiveViewModel for live info, the stream URL, member lists and students. It then
 * reacts to the LiveData the view model publishes by moving PlayerView between cover states and
 * RTS playback. The binding must be inflated before initView, the observers or any handler touch
 * views. Orientation changes and picture-in-picture transitions share the playerScreenMode field
 * to keep the player size, the chat panel and the system bars in step. An EventBus listener and a
 * rotation ContentObserver are registered in onCreate and released in onDestroy. Screenshots use a
 * media-projection service below Android R and a ScreenshotManager from R on.
 */
package com.briretix.student.lib.liveclass.fastlive

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.database.ContentObserver
import android.graphics.Bitmap
import android.graphics.Color
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Rational
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import cn.briretix.yxt.base.base.BaseWebViewActivity
import cn.briretix.yxt.base.event.SyncEvent
import cn.briretix.yxt.base.p403.WebWrapperUtil
import cn.briretix.yxt.base.util.ScreenUtil
import cn.briretix.yxt.base.viewmodel.PlayerSettingViewModel
import cn.briretix.yxt.commonui.dialog.DialogUtil
import cn.briretix.yxt.commonui.util.screen.ScreenUtils
import cn.briretix.yxt.fastlive.bean.LiveConnectStatus
import cn.briretix.yxt.http.api.DataService
import cn.briretix.yxt.http.bean.fastlive.GetLiveClassUserResp
import cn.briretix.yxt.http.bean.fastlive.GetLiveHistoryResp
import cn.briretix.yxt.http.bean.fastlive.GetLiveInfoResp
import cn.briretix.yxt.http.bean.fastlive.GetLiveUrlResp
import cn.briretix.yxt.http.model.event.PlayerListEvent
import cn.briretix.yxt.http.model.liveclass.event.LiveExitEvent
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import cn.briretix.yxt.util.ext.observe
import cn.briretix.yxt.util.ext.removeObserver
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.sp.SpUtil
import cn.briretix.yxt.util.system.SoftKeyboardUtil
import cn.briretix.yxt.util.system.SystemUtil
import cn.briretix.yxt.util.time.TimeFormatUtil
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.source.UrlSource
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.briretix.plasoliveclassandroidsdk.ScreenShotService
import com.briretix.student.lib.R
import com.briretix.student.lib.databinding.ActivityFastLiveBinding
import com.briretix.student.lib.liveclass.fastlive.fragment.FullScreenInteractionFragment
import com.briretix.student.lib.liveclass.fastlive.fragment.InteractionFragment
import com.briretix.student.lib.liveclass.fastlive.model.LiveConnectBean
import com.briretix.student.lib.liveclass.fastlive.quiz.ClassQuizView
import com.briretix.student.lib.liveclass.fastlive.signin.SignInInitiateView
import com.briretix.student.lib.liveclass.fastlive.signin.SignInView
import com.briretix.student.lib.liveclass.fastlive.view.LiveConnectDialog
import com.briretix.student.lib.liveclass.fastlive.view.LiveConnectSettingDialog
import com.briretix.student.lib.liveclass.fastlive.view.player.PlayerScreenMode
import com.briretix.student.lib.liveclass.fastlive.view.player.PlayerView
import com.briretix.student.lib.liveclass.fastlive.view.player.widget.ControlView
import com.briretix.student.lib.liveclass.fastlive.viewmodel.MemberViewModel
import com.umeng.analytics.MobclickAgent
import java.net.URLEncoder
import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.ColorFilterTransformation
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.evtatec.image.picturelib.PictureProcess
import net.evtatec.image.picturelib.listener.OnShotListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject
import braneza.ScreenshotActionOrder
import braneza.ScreenshotManager
import braneza.ScreenshotManagerBuilder

class FastLiveActivity : BaseWebViewActivity() {
    private lateinit var activityFastLiveBinding: ActivityFastLiveBinding
    private lateinit var fastLiveViewModel: FastLiveViewModel
    private lateinit var playerSettingViewModel: PlayerSettingViewModel
    /**
     * Read once in onCreate. Portrait layout gives the status-bar spacer this height, and
     * landscape sets the spacer to zero.
     */
    private var statusBarHeight = 0
    private val TAG = "FastLiveActivity"
    /**
     * Delay in milliseconds (15 s) before getLiveUrl is requested again. It applies when the
     * response is null, the stream has not started or the stream is paused. Each retry comes back
     * through handleLiveUrl, so polling goes on until a playable URL or an ended session arrives.
     */
    private val _retryDelay: Long = 15000
    /**
     * Created on the first enterPiP and reused on later entries.
     */
    private var pipParamsBuilder: PictureInPictureParams.Builder? = null
    private var _appId = ""
    private var _meetingId = ""
    private var _subId = ""
    /**
     * Handed to fvPages.init at the end of onCreate; initData decides its value.
     */
    private var _showAssistantMember = true
    /**
     * Mirrors the player's own mode. onBackPressed reads it to choose between leaving full screen
     * and leaving the activity.
     */
    private var playerScreenMode = PlayerScreenMode.Small

    private var screenReceiver: BroadcastReceiver? = null
    private var mFullScreenInteractionFragment: FullScreenInteractionFragment? = null
    private var mClassQuizView: ClassQuizView? = null
    private var mSignInView: SignInView? = null
    private var mSignInInitiateView: SignInInitiateView? = null
    /**
     * Holds the latest connect dialog, so that a new invitation or an INIT status can dismiss it.
     */
    private var liveConnectDialog: LiveConnectDialog? = null
    /**
     * Created only for non-student roles. It stays null for students, so handleLiveClassMembers
     * does nothing for them.
     */
    private var memberViewModel: MemberViewModel? = null

    init {
        // Loads the native RtsSDK library when the activity object is constructed, which is before
        // onCreate and before any RTS source is prepared.
        System.loadLibrary("RtsSDK")
    }

    /**
     * Every mode change in this class goes through here, so the local field and PlayerView never
     * disagree.
     */
    private fun setPlayerScreenMode(value: PlayerScreenMode) {
        playerScreenMode = value
        activityFastLiveBinding.playerView.setCurrentScreenMode(value)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        statusBarHeight = ScreenUtils.getStatusBarHeight(this)
        // 监听系统【旋转屏幕】开关变化
        contentResolver?.registerContentObserver(
            Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
            true,
            rotationObserver
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) //保持屏幕常亮
        // Must run before any view-model call. It assigns the lateinit fastLiveViewModel and the
        // ids used by the analytics event and every request below.
        initData()
        val map: MutableMap<String, Any> = mutableMapOf()
        map.put("sub_id", _subId)
        map.put("oem", _appId)
        map.put("user_id", SpUtil.getUniqueLoginName().toString())
        // Sends an analytics event with the sub id, app id and login name.
        MobclickAgent.onEventObject(this, "fast_live", map)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            // From Android P, lets the window draw into a short-edge display cutout so the
            // landscape player can use the whole screen.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
        activityFastLiveBinding = ActivityFastLiveBinding.inflate(layoutInflater)
        // Registers the anonymous eventListener object. Its @Subscribe methods receive SyncEvent
        // and LiveExitEvent on the main thread until onDestroy unregisters it.
        EventBus.getDefault().register(eventListener)
        setContentView(activityFastLiveBinding.root)

        // Depends on the binding inflated just above, because every listener it installs reaches
        // into activityFastLiveBinding.
        initView()
        // Results of these requests reach the screen only through the LiveData observers
        // registered in observeLiveData.
        fastLiveViewModel.getLiveInfo(_appId, _meetingId, _subId)
        fastLiveViewModel.getLiveUrl(_appId, _meetingId, _subId)
        // The live-connect user list is fetched only when the org enables separate live messages
        // or the user is a teacher or assistant.
        if (OrgSettingUtil.instance.isSepLiveMsg() || LoginRespUtil.isTeacherOrAssistant()) {
            fastLiveViewModel.getLiveclassUser(_meetingId) //直播连线用户列表
        }
        fastLiveViewModel.getLiveStudents(_meetingId)
        observeLiveData()

        //课堂测试
        initClassQuiz()
        //签到
        if (LoginRespUtil.isTeacherOrAssistant()) {
            // Teachers and assistants get the view that starts a sign-in, and everyone else gets
            // the view that answers one. Both attach to customMaskSlidingView, and onDestroy tears
            // both down.
            initSignInInitiate()
        } else {
            initSignIn()
        }

        //home 主页
        activityFastLiveBinding.fvPages.init(_showAssistantMember)
    }

    /**
     * Pulls the ids from the "fast_live_info" bundle in the intent extras, with empty strings when
     * they are absent, and creates the view models scoped to this activity.
     */
    fun initData() {
        _appId = intent.extras?.getBundle("fast_live_info")?.getString("extra_app_id") ?: ""
        _meetingId = intent.extras?.getBundle("fast_live_info")?.getString("extra_meeting_id") ?: ""
        _subId = intent.extras?.getBundle("fast_live_info")?.getString("extra_sub_id") ?: ""
        // Evaluates to true when the bundle exists but lacks the key, and to false when the extras
        // or the bundle are missing altogether.
        _showAssistantMember = intent.extras?.getBundle("fast_live_info")?.getBoolean("show_assistant_member", true) ?: false
        fastLiveViewModel = ViewModelProvider(this).get(FastLiveViewModel::class.java)
        if (!LoginRespUtil.isStudent()) {
            memberViewModel = ViewModelProvider(this).get(MemberViewModel::class.java)
        }
        playerSettingViewModel = ViewModelProvider(this)[PlayerSettingViewModel::class.java]
    }


    /**
     * 初始化view
     */

    private fun initView() {
        // Applies the org's screen-recording restriction to the window. Each screenshot path
        // applies it again when it ends, so capture never leaves it changed.
        ScreenUtil.setRecordScreen(this, OrgSettingUtil.instance.isDisableRecordScreen())
        activityFastLiveBinding.playerView.setTraceId(SpUtil.getOrgId().toString() + " - " + SpUtil.getUniqueLoginName().toString())
        // The screenshot button is hidden only for a student whose org disables recording.
        // Teachers and assistants always see it.
        activityFastLiveBinding.playerView.setScreenShotButtonVisible(!LoginRespUtil.isStudent() || !OrgSettingUtil.instance.isDisableRecordScreen())
        // 设置监听器
        activityFastLiveBinding.playerView.setOnBackClickListener(object : ControlView.OnBackClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        activityFastLiveBinding.playerView.setOnPiPClickListener(object : ControlView.OnPiPClickListener {
            override fun onClick() {
                enterPiP()
            }
        })
        activityFastLiveBinding.playerView.setOrientationChangeListener(object : PlayerView.OrientationChangeListener {
            override fun orientationChange(playerScreenMode: PlayerScreenMode) {
                setPlayerScreenMode(playerScreenMode)
            }
        })
        activityFastLiveBinding.playerView.setOnScreenShotClickListener(object : ControlView.OnScreenShotClickListener {
            override fun onClick() {
                // Hides the control overlay before the capture starts.
                activityFastLiveBinding.playerView.hideControlView()
                // From Android R, uses the lazily built ScreenshotManager. Older versions go
                // through the media-projection flow in screenShot.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    screenShotAboveAndroidR()
                } else {
                    screenShot()
                }
            }
        })

        activityFastLiveBinding.playerView.setOnPlayErrorListener(object : PlayerView.OnPlayErrorListener {
            override fun onError(errorInfo: ErrorInfo) {
                // On a playback error, marks the live as paused, shows the cover and asks for a
                // fresh URL. handleLiveUrl then chooses the next state from the new response.
                fastLiveViewModel.updateLiveStatus(LiveStatus.PAUSE)
                activityFastLiveBinding.playerView.showCover(null)
                fastLiveViewModel.getLiveUrl(_appId, _meetingId, _subId)
            }
        })
        activityFastLiveBinding.playerView.setOnPlayPreparedListener(object : PlayerView.OnPlayPreparedListener {
            override fun onPrepared() {
                // Once the source is prepared, marks the live as PLAYING and reports watch
                // statistics and viewer info with the login name and display name.
                fastLiveViewModel.updateLiveStatus(LiveStatus.PLAYING)
                fastLiveViewModel.watchTJ(_appId, _meetingId, _subId, SpUtil.getUniqueLoginName().toString())
                fastLiveViewModel.watchInfo(_appId, _meetingId, _subId, SpUtil.getUniqueLoginName().toString(), LoginRespUtil.getName())
            }
        })

        val orgSettingResp = OrgSettingUtil.instance.getOrgSettingResp()
        orgSettingResp?.let {
            // Maps the watermark depth, as a percentage, to an alpha of 0–255. For example, depth
            // 50 gives 0.5 × 255 = 127.5, which roundToInt turns into 128. The last argument is
            // true only when the style type equals 1.
            orgSettingResp.innerWaterMarkStyle?.let {
                activityFastLiveBinding.playerView.setWaterMarkViewStyle(
                    LoginRespUtil.getName() + " " + SpUtil.getUniqueLoginName(),
                    (it.depth/100 * 255).roundToInt(),
                    it.size, it.type == 1
                )
            }
        }

        //聊天
        val fragmentManager = supportFragmentManager
        // The full-screen chat fragment goes into container_chat. switchChatPanel only toggles its
        // visibility after this.
        val transaction = fragmentManager.beginTransaction()
        mFullScreenInteractionFragment = FullScreenInteractionFragment.newInstance()
        mFullScreenInteractionFragment?.let {
            transaction.replace(R.id.container_chat, it)
        }
        transaction.commit()

        //打开聊天
        activityFastLiveBinding.playerView.setOnMsgClickListener(object : ControlView.OnMsgClickListener {
            // Three pieces of state stay in step: panel visibility, the message button's state and
            // the view model's msgPanelVisible. updatePlayerViewMode reads msgPanelVisible when it
            // restores the landscape layout.
            override fun onClick(open: Boolean) {
                switchChatPanel(open)
                activityFastLiveBinding.playerView.switchMsgBtnStatus(open)
                fastLiveViewModel.msgPanelVisible = open
            }
        })
        //关闭聊天
        activityFastLiveBinding.ivChatHandle.setOnClickListener {
            // The close handle resets the same three pieces of state as the player's message
            // button.
            switchChatPanel(false)
            activityFastLiveBinding.playerView.switchMsgBtnStatus(false)
            fastLiveViewModel.msgPanelVisible = false
        }
        //home 主页
        activityFastLiveBinding.fvPages.onMoreClick = {
            LiveConnectSettingDialog.newInstance(fastLiveViewModel.isAllowLiveConnect).show(supportFragmentManager, LiveConnectSettingDialog.TAG)
        }
    }

    //截屏监听器
    private val mFastLiveShotListener: OnShotListener = object : OnShotListener {
        // Success and failure both apply the recording restriction again, so the window ends in
        // the org's configured state either way.
        override fun onSuccess(pBitmap: Bitmap) {
            ScreenUtil.setRecordScreen(this@FastLiveActivity, OrgSettingUtil.instance.isDisableRecordScreen())
        }

        override fun onFailed(error: String) {
            YXTLog.e(TAG, "Screen shot failed, error=$error")
            ScreenUtil.setRecordScreen(this@FastLiveActivity, OrgSettingUtil.instance.isDisableRecordScreen())
        }
    }

    /**
     * 接收申请屏幕截图成功后的广播
     */
    private fun registerShotBroadcast() {
        // Handles the result broadcast from ScreenShotService. Only the success action captures
        // the root view through PictureProcess and then applies the recording restriction again.
        screenReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (ScreenShotService.PROJECTION_EGT_SUCCESS == intent.action) {
                    val process = PictureProcess(this@FastLiveActivity)
                    process.screenShot(activityFastLiveBinding.root, this@FastLiveActivity, true, null)
                    ScreenUtil.setRecordScreen(this@FastLiveActivity, OrgSettingUtil.instance.isDisableRecordScreen())
                }
                // Runs after either action, so the receiver unregisters itself and stops the
                // service after one result. Each permission grant therefore yields at most one
                // capture.
                unRegisterShotBroadcast()
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction(ScreenShotService.PROJECTION_EGT_SUCCESS)
        intentFilter.addAction(ScreenShotService.PROJECTION_GET_FAILED)
        // From Android 13, the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
        // from other apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(screenReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(screenReceiver, intentFilter)
        }
    }

    private fun unRegisterShotBroadcast() {
        unregisterReceiver(screenReceiver)
        stopService(Intent(this, ScreenShotService::class.java))
    }

    /**
     * Declared as a field initializer because AndroidX requires registerForActivityResult to be
     * called before the activity reaches STARTED.
     */
    private val requestMediaProjection: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            // On a grant, stores the projection manager in ScreenShotService's static field and
            // passes the result code and data to the service. The receiver is registered before
            // the service starts, so its result broadcast has a listener.
            ScreenShotService.mProjectionManager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            val service = Intent(mContext, ScreenShotService::class.java)
            service.putExtra("resultCode", result.resultCode)
            service.putExtra("data", result.data)
            registerShotBroadcast()
            mContext.startForegroundService(service)
        } else {
            // On a denial, logs the result code and applies the recording restriction again.
            YXTLog.e(TAG, "Screen shot failed, media projection denied, resultCode=" + result.resultCode)
            ScreenUtil.setRecordScreen(this, OrgSettingUtil.instance.isDisableRecordScreen())
        }
    }

    /**
     * 截屏，未获得录屏授权时先申请授权
     */
    private fun screenShot() {
        // Tries to capture with the existing ScreenShotService.mMediaProjection. The trailing
        // lambda asks for projection permission through requestMediaProjection, and that call's
        // own lambda reports a failed screenshot.
        ScreenUtil.startScreenShotAfterAllowingCapture(
            this,
            activityFastLiveBinding.root, ScreenShotService.mMediaProjection, mFastLiveShotListener, null
        ) {
            ScreenUtil.requestMediaProjectionPermission(
                this@FastLiveActivity,
                requestMediaProjection
            ) {
                ScreenUtil.notifyScreenShotFailed(this@FastLiveActivity, null, null)
            }
        }
    }

    //系统旋转开关变化时跟随屏幕旋转
    private val rotationObserver: ContentObserver = object : ContentObserver(Handler()) {
        // Any change to the auto-rotate setting sets the requested orientation back to FULL_USER,
        // which follows the sensor within the user's rotation lock.
        override fun onChange(selfChange: Boolean) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER)
        }
    }
    /**
     * Built lazily because the binding root does not exist when the activity is constructed. The
     * first use comes from the screenshot button, after onCreate. pixelCopyFirst sets which
     * capture method is tried first.
     */
    private val screenshotManager: ScreenshotManager by lazy {
        ScreenshotManagerBuilder(this, activityFastLiveBinding.root)
            .withCustomActionOrder(ScreenshotActionOrder.pixelCopyFirst())
            .build()
    }

    private fun screenShotAboveAndroidR() {
        screenshotManager.makeScreenshot()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every activity result so ScreenshotManager can complete captures that wait on a
        // result.
        screenshotManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 画中画
     */
    private fun enterPiP() {
        activityFastLiveBinding.playerView.hideControlView() // 隐藏控制区域
        // If picture-in-picture is not allowed for the app, prompts the user and stops without
        // entering.
        if (!SystemUtil.isOpenPipMode(mContext)) {
            showPiPPermissionDialog()
            return
        }
        // 16:9 matches the ratio updatePlayerViewMode uses for the portrait player.
        val aspectRatio = Rational(16, 9)
        if (pipParamsBuilder == null) {
            pipParamsBuilder = PictureInPictureParams.Builder()
        }
        pipParamsBuilder?.setAspectRatio(aspectRatio)?.build()
        // From Android S, turns off seamless resize and lets the system enter picture-in-picture
        // automatically with these parameters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pipParamsBuilder?.setSeamlessResizeEnabled(false)
            pipParamsBuilder?.setAutoEnterEnabled(true)
        }
        // The builder is never null here, because it was assigned just above when missing.
        enterPictureInPictureMode(pipParamsBuilder!!.build())
    }
    /**
     * 提示用户开户画中画权限
     */

    private fun showPiPPermissionDialog() {
        // The negative button does nothing, and the positive button opens the system
        // picture-in-picture settings.
        DialogUtil.showSimpleDialog(
            mContext,
            R.string.tips_open_pip, R.string.not_open, {}, R.string.open_immediately,
            { SystemUtil.startPipSettings(mContext) }
        )
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        // Entering picture-in-picture removes the connect-status observer so no connect dialog is
        // handled in the small window. Leaving waits 500 ms on the main thread before observing
        // again.
        if (isInPictureInPictureMode) {// 进入画中画
            activityFastLiveBinding.playerView.enterInPiP()
            //画中画模式移除连线状态监听
            removeObserver(this, fastLiveViewModel.liveConnectStatusLiveData)
        } else { // 从画中画恢复
            activityFastLiveBinding.playerView.restoreFromPiP()
            //从画中画恢复后延迟500毫秒重新监听连线状态
            CoroutineScope(Dispatchers.Main).launch {
                delay(500)
                observe(this@FastLiveActivity, fastLiveViewModel.liveConnectStatusLiveData) { handleLiveConnectStatus(it) }
            }
        }
        // Publishes the current picture-in-picture state for other observers of mIsPipModel.
        fastLiveViewModel.mIsPipModel.value = isInPictureInPictureMode
    }

    /**
     * 必须在各种request之前调用
     */
    private fun observeLiveData() {
        // Each observer forwards one LiveData to its handler, all tied to this activity's
        // lifecycle.
        observe(this, fastLiveViewModel.coverInitLiveData) { handleCoverInit(it) }
        observe(this, fastLiveViewModel.liveUrlLiveData) { handleLiveUrl(it) }
        observe(this, fastLiveViewModel.liveInfoLiveData) { handleLiveInfo(it) }
        observe(this, fastLiveViewModel.liveClassMembersLiveData) { handleLiveClassMembers(it) }
        observe(this, fastLiveViewModel.liveConnectStatusLiveData) { handleLiveConnectStatus(it) }
        observe(this, fastLiveViewModel.liveStatusLiveData) { handleLiveStatus(it) }
        observe(this, fastLiveViewModel.liveHistoryLiveData) { handleLiveHistory(it) }
        observe(this, fastLiveViewModel.mChatMsgMaxLen) { handleChatMsgMaxLen(it) }
    }

    internal fun handleCoverInit(init: Boolean) {
        if (init) {
            // Shows the not-started cover with the time range that handleLiveInfo stored.
            activityFastLiveBinding.playerView.showCover(LiveStatus.INIT, fastLiveViewModel.liveTimeRangeLiveData.value)
        }
    }

    internal fun handleLiveHistory(getLiveHistoryRespList: List<GetLiveHistoryResp>?) {
        // Acts only when the history list is non-empty and the status is already END. The first
        // entry's fileId feeds both the cover and the replay click.
        if (!getLiveHistoryRespList.isNullOrEmpty()) {
            if (fastLiveViewModel.liveStatusLiveData.value == LiveStatus.END) {
                activityFastLiveBinding.playerView.showCover(
                    LiveStatus.END,
                    "",
                    getLiveHistoryRespList[0].fileId,
                    fastLiveViewModel.liveInfoLiveData.value?.liveInfo?.playback
                )
                activityFastLiveBinding.playerView.setOnReplayClick {
                    jumpToReplay(getLiveHistoryRespList[0].fileId)
                }
            }
        }
    }

    internal fun handleChatMsgMaxLen(maxLength: Int?) {
        for (fragment in activityFastLiveBinding.fvPages.fragmentList) {
            // A null limit is skipped. Otherwise it goes to every InteractionFragment in the pages
            // and to the full-screen chat fragment.
            if (fragment is InteractionFragment && maxLength != null) {
                fragment.updateChatMsgMaxLen(maxLength)
            }
        }
        if (maxLength != null) {
            mFullScreenInteractionFragment?.updateChatMsgMaxLen(maxLength)
        }
    }

    internal fun handleLiveStatus(liveStatus: LiveStatus?) {
        activityFastLiveBinding.playerView.refreshControlView(null, liveStatus)
        // For non-students, the "more" button shows only while PLAYING, so live-connect settings
        // are reachable only during playback.
        if (!LoginRespUtil.isStudent()) {
            if (liveStatus == LiveStatus.PLAYING) {
                activityFastLiveBinding.fvPages.setIvMoreVisible(true)
            } else {
                activityFastLiveBinding.fvPages.setIvMoreVisible(false)
            }
        }
    }

    internal fun handleLiveInfo(getLiveInfoResp: GetLiveInfoResp?) {
        // Missing begin or end times count as 0 when the time range is built.
        fastLiveViewModel.setLiveTimeRange(
            TimeFormatUtil.formatTime(
                getLiveInfoResp?.liveInfo?.beginTime ?: 0,
                getLiveInfoResp?.liveInfo?.endTime ?: 0
            )
        )
        //设置player标题
        activityFastLiveBinding.playerView.setTitle(getLiveInfoResp?.liveInfo?.title)
        activityFastLiveBinding.playerView.setCoverUrl(getLiveInfoResp?.liveInfo?.coverUrl)
        //设置模糊背景
        Glide.with(this).asDrawable()
            .load(getLiveInfoResp?.liveInfo?.coverUrl)
            .apply(RequestOptions().transform(BlurTransformation(25, 4), ColorFilterTransformation(Color.parseColor("#A61A1A1A"))))
            .into(activityFastLiveBinding.ivBlurBg)
    }

    /**
     * 数据状态：
     * 1.回放：     endTime < 当前时间
     * 2.还不能看：  firstStreamTime == 0 && rtsUrl为空
     * 3.暂停：     endTime > 当前时间 && firstStreamTime > 0 && rtsUrl为空
     * 4.正常上课：  其他情况，rtsUrl不为空时播放
     */
    internal fun handleLiveUrl(getLiveUrlResp: GetLiveUrlResp?) {
        // A null response means the request failed. The screen shows the paused error cover and
        // schedules another request after _retryDelay.
        if (getLiveUrlResp == null) {
            fastLiveViewModel.updateLiveStatus(LiveStatus.PAUSE)
            activityFastLiveBinding.playerView.showCoverWithError()
            activityFastLiveBinding.root.postDelayed({
                fastLiveViewModel.getLiveUrl(_appId, _meetingId, _subId)
            }, _retryDelay)
        } else {
            YXTLog.i(TAG, getLiveUrlResp.rtsUrl)
            // The WebSocket is started only when the response carries ahost.
            if (getLiveUrlResp.ahost != null) {
                //启动WebSocket
                fastLiveViewModel.startWebSocket()
            }
            //回放
            YXTLog.i(TAG, "endTime:" + getLiveUrlResp.endTime + ", currentTime:" + System.currentTimeMillis())
            // Times are compared in milliseconds. For example, an endTime one minute in the past
            // leads to END: playback stops, history is fetched 3 s later and info is refreshed.
            // This branch schedules no retry, so URL polling stops.
            if (getLiveUrlResp.endTime < System.currentTimeMillis()) {
                fastLiveViewModel.updateLiveStatus(LiveStatus.END)
                activityFastLiveBinding.playerView.showCover(
                    LiveStatus.END,
                    playback = fastLiveViewModel.liveInfoLiveData.value?.liveInfo?.playback
                )
                activityFastLiveBinding.playerView.stop()
                //3秒后查询一次回放数据
                activityFastLiveBinding.playerView.postDelayed({
                    fastLiveViewModel.getLiveHistory(_meetingId)
                }, 3000)
                fastLiveViewModel.getLiveInfo(_appId, _meetingId, _subId)
            } else {//上课
                //还不能看
                if (getLiveUrlResp.firstStreamTime == 0.toLong() && (getLiveUrlResp.rtsUrl ?: "").isEmpty()) {
                    fastLiveViewModel.updateLiveStatus(LiveStatus.INIT)
                    activityFastLiveBinding.playerView.showCover(LiveStatus.INIT, fastLiveViewModel.liveTimeRangeLiveData.value)
                    activityFastLiveBinding.root.postDelayed({
                        fastLiveViewModel.getLiveUrl(_appId, _meetingId, _subId)
                    }, _retryDelay)
                } else if (getLiveUrlResp.firstStreamTime > 0 && getLiveUrlResp.endTime > System.currentTimeMillis() && (getLiveUrlResp.rtsUrl ?: "").isEmpty()) { // 暂停
                    fastLiveViewModel.updateLiveStatus(LiveStatus.PAUSE)
                    activityFastLiveBinding.playerView.showCover(LiveStatus.PAUSE)
                    activityFastLiveBinding.root.postDelayed({
                        fastLiveViewModel.getLiveUrl(_appId, _meetingId, _subId)
                    }, _retryDelay)
                } else { //正常
                    //setRTS
                    getLiveUrlResp.rtsUrl?.let {
                        val source = UrlSource()
                        source.uri = it
                        activityFastLiveBinding.playerView.prepareUrlSource(source)
                    }
                }
            }
        }
    }

    fun handleLiveClassMembers(resp: GetLiveClassUserResp) {
        // Runs only for non-students. The empty lambda does no work itself; it only registers the
        // activity as an observer of statusChangeMembersLiveData.
        memberViewModel?.let {
            it.initData(resp)
            observe(this@FastLiveActivity, it.statusChangeMembersLiveData) { }
        }
    }

    fun handleLiveConnectStatus(liveConnectBean: LiveConnectBean) {
        when (liveConnectBean.status) {
            LiveConnectStatus.INVITING -> {
                // When the invitation carries no leftTime, the countdown defaults to 30000 ms. The
                // answer callback stores the camera choices before sending accept or refuse with
                // the invitation's from and to.
                showLiveConnectDialog({ agree, needCamera, enableRearCamera ->
                    fastLiveViewModel.isNeedCamera = needCamera
                    fastLiveViewModel.enableRearCamera = enableRearCamera
                    fastLiveViewModel.acceptOrRefuseLiveConnect(agree, liveConnectBean.from, liveConnectBean.to)
                }, liveConnectBean.startTime, liveConnectBean.leftTime?.toLong() ?: 30000)
            }
            LiveConnectStatus.CONNECTING -> {
                // The meeting and sub ids must be numeric strings, because Integer.parseInt throws
                // NumberFormatException on empty or non-numeric text.
                fastLiveViewModel.startUpime(
                    this, Integer.parseInt(_meetingId), Integer.parseInt(_subId),
                    liveConnectBean.camera, liveConnectBean.enableRearCamera
                )
            }
            LiveConnectStatus.INIT -> {
                // A return to INIT closes any open connect dialog.
                dimissLiveConnectDialog()
            }
            else -> {}
        }
    }

    override fun onResume() {
        super.onResume()
        // Applies the layout for the current orientation again on every resume, and also on focus
        // and configuration changes.
        updatePlayerViewMode()
    }

    override fun onStop() {
        super.onStop()
        // With background play turned off, playback pauses on stop and restarts on restart. With
        // it on, playback continues while the activity is hidden.
        if (!playerSettingViewModel.getPlayBackgroundSwitch()) {
            activityFastLiveBinding.playerView.pause()
        }
    }

    override fun onRestart() {
        super.onRestart()
        if (!playerSettingViewModel.getPlayBackgroundSwitch()) {
            activityFastLiveBinding.playerView.start()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        updatePlayerViewMode()
    }

    override fun onBackPressed() {
        // In full-screen mode, back returns to the small player instead of finishing the activity.
        if (playerScreenMode == PlayerScreenMode.Full) {
            activityFastLiveBinding.playerView.changeScreenMode(PlayerScreenMode.Small, false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updatePlayerViewMode()
        //切换完了之后再加上自动旋转
        val ar = ScreenUtils.isAutoRotationEnabled(this)
        if (ar) {
            activityFastLiveBinding.playerView.postDelayed({
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
            }, 5000)
        }
        //连线弹窗显示中时关闭弹窗并重新监听连线状态
        if (liveConnectDialog?.dialog?.isShowing == true) {
            dimissLiveConnectDialog()
            removeObserver(this, fastLiveViewModel.liveConnectStatusLiveData)
            observe(this, fastLiveViewModel.liveConnectStatusLiveData) { handleLiveConnectStatus(it) }
        }
        // Publishes whether the new configuration is landscape.
        fastLiveViewModel.mIsLandscape.value = Configuration.ORIENTATION_LANDSCAPE == resources.configuration.orientation
    }

    private fun updatePlayerViewMode() {
        // 1 and 2 are Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE. Any other
        // value leaves the layout as it is and only requests a new layout pass.
        when (resources.configuration.orientation) {
            1 -> {
                // 切换为竖屏模式
                setPlayerScreenMode(PlayerScreenMode.Small)
                activityFastLiveBinding.playerView.refreshControlView(PlayerScreenMode.Small)
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                activityFastLiveBinding.let {
                    val params = it.containerPlayer.layoutParams as ConstraintLayout.LayoutParams
                    // Gives the portrait player a 16:9 height from the screen width. For example,
                    // a width of 1080 gives 607.5, which toInt truncates to 607 px.
                    params.height = (ScreenUtils.getScreenWidth(this) * 9.0f / 16.0f).toInt()
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                }
                // Chat is always hidden in portrait, but msgPanelVisible is left unchanged, so
                // landscape can restore the user's choice.
                switchChatPanel(false)
                activityFastLiveBinding.viewStatusBar.layoutParams = activityFastLiveBinding.viewStatusBar.layoutParams.apply {
                    height = statusBarHeight
                }
            }
            2 -> {
                // 切换为横屏模式
                setPlayerScreenMode(PlayerScreenMode.Full)
                activityFastLiveBinding.playerView.refreshControlView(PlayerScreenMode.Full)
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                activityFastLiveBinding.let {
                    val params = it.containerPlayer.layoutParams as ConstraintLayout.LayoutParams
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                }
                // Landscape brings chat and the message button back from msgPanelVisible, except
                // in picture-in-picture, where chat stays hidden.
                if (isInPictureInPictureMode()) {
                    switchChatPanel(false)
                } else {
                    activityFastLiveBinding.playerView.switchMsgBtnStatus(fastLiveViewModel.msgPanelVisible)
                    switchChatPanel(fastLiveViewModel.msgPanelVisible)
                }
                activityFastLiveBinding.viewStatusBar.layoutParams = activityFastLiveBinding.viewStatusBar.layoutParams.apply {
                    height = 0
                }
            }
        }
        // containerPlayer's layout params were changed in place rather than reassigned, so an
        // explicit layout pass is requested.
        activityFastLiveBinding.root.requestLayout()
    }

    /**
     * 打开或者关闭聊天
     */
    private fun switchChatPanel(show: Boolean) {
        activityFastLiveBinding.containerChat.visibility = if (show) View.VISIBLE else View.GONE
        activityFastLiveBinding.ivChatHandle.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // On every touch-down, closes the soft keyboard when SoftKeyboardUtil says this touch
        // should hide it. The event is still dispatched as usual.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            if (SoftKeyboardUtil.isShouldHideKeyboard(currentFocus, ev)) {
                SoftKeyboardUtil.closeSoftKeyboard(this)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 课堂测试
     */
    private fun initClassQuiz() {
        // Attaches the quiz view to the shared sliding mask view; onDestroy tears it down.
        mClassQuizView = ClassQuizView(this, activityFastLiveBinding.customMaskSlidingView).apply {
            init()
        }
    }

    /**
     * 非主讲，签到
     */
    private fun initSignIn() {
        mSignInView = SignInView(this, activityFastLiveBinding.customMaskSlidingView).apply {
            init()
        }
    }

    /**
     * 主讲，发起签到
     */
    private fun initSignInInitiate() {
        mSignInInitiateView = SignInInitiateView(this, activityFastLiveBinding.customMaskSlidingView).apply {
            init()
        }
    }

    /**
     * 连线弹窗
     * startTime: 用于计算剩余倒计时
     */
    fun showLiveConnectDialog(onAgree: (Boolean, Boolean, Boolean) -> Unit, startTime: Long?, leftTime: Long) {
        // Remaining countdown = leftTime − time since startTime. For example, 30000 − 5000 gives a
        // 25000 ms dialog. A null startTime, a non-positive remainder or a null liveConnectType
        // shows nothing.
        if (startTime != null) {
            val time = leftTime - (System.currentTimeMillis() - startTime)
            if (time > 0) {
                fastLiveViewModel.liveConnectType?.let {
                    showLiveConnectDialog(LiveConnectDialog.BundleData(it, onAgree, time, false))
                }
            }
        }
    }

    fun showLiveConnectDialog(data: LiveConnectDialog.BundleData?) {
        if (data != null) {
            // Any earlier dialog is dismissed first, so at most one connect dialog is on screen.
            dimissLiveConnectDialog()
            liveConnectDialog = LiveConnectDialog.newInstance(data)
            liveConnectDialog?.show(supportFragmentManager, LiveConnectDialog.TAG)
        }
    }

    fun dimissLiveConnectDialog() {
        // Only dismisses the dialog; the reference is kept until the next dialog replaces it.
        liveConnectDialog?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Teardown releases what onCreate and the handlers acquired: the keep-screen-on flag, the
        // rotation observer, the WebSocket, the player, the EventBus listener and the quiz and
        // sign-in views.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) //移除屏幕常亮
        contentResolver.unregisterContentObserver(rotationObserver)
        fastLiveViewModel.webSocketManager.release()
        activityFastLiveBinding.playerView.release()
        EventBus.getDefault().unregister(eventListener)
        mClassQuizView?.onDestory()
        mSignInView?.onDestory()
        mSignInInitiateView?.onDestory()
    }

    fun jumpToReplay(fileId: String) {
        // Builds a one-entry playlist for the file and posts it URL-encoded as UTF-8 in a sticky
        // event. EventBus delivers sticky events to subscribers that register later, so the player
        // started next can still receive it.
        val jsonArray = JSONArray()
        jsonArray.put(JSONObject().apply {
            put("fileId", fileId)
            put("title", "")
            put("type", 1)
            put("needProgress", true)
        })
        EventBus.getDefault().postSticky(PlayerListEvent(URLEncoder.encode(jsonArray.toString(), "utf-8")))
        val intent = Intent().apply {
            putExtra("p403index", 0)
            putExtra("P403_LOCAL", true)
        }
        WebWrapperUtil.startP403Player(mContext, intent)
        // Records a browse of this file against the meeting with the user's token.
        DataService.getService().addBrowse(fileId, 3, _meetingId, LoginRespUtil.getToken(), null, null, 0)
    }

    /**
     * When system auto-rotate is off, the screen is locked to portrait. Otherwise it follows the
     * sensor within the user's rotation lock.
     */
    override fun screenOrientation() {
        // 根据用户【旋转屏幕】开关状态，切换全屏模式时切换竖屏/跟随屏幕旋转逻辑
        if (!ScreenUtils.isAutoRotationEnabled(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER)
        }
    }

    private val eventListener = object {
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEventMainThread(event: SyncEvent) {
            // The close-picture-in-picture event finishes the activity only when it is currently
            // in picture-in-picture; otherwise the event is ignored.
            if (SyncEvent.CLOSE_PICTURE_IN_PICTURE_MODE == event) {
                if (isInPictureInPictureMode()) {
                    finish()
                }
            } else if(SyncEvent.LOGOUT_FINISH_FAST_LIVE == event) {
                // On logout, stops watch statistics, closes the socket, pauses playback and
                // removes the whole task, not just this activity.
                YXTLog.i(TAG, "logout finish fast live, meetingId=${_meetingId}")
                fastLiveViewModel.cancelWatchTJ()
                fastLiveViewModel.webSocketManager.close()
                activityFastLiveBinding.playerView.pause()
                finishAndRemoveTask()
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEventMainThread(event: LiveExitEvent) {
            // Exit code 4 clears the connecting flag, reconnects the WebSocket, restarts watch
            // statistics and brings the existing activity to the front with REORDER_TO_FRONT. Any
            // other code releases the socket and finishes.
            when (event.exitCode) {
                4 -> {
                    fastLiveViewModel.isLiveConnecting = false
                    fastLiveViewModel.reconnectWebSocket()
                    fastLiveViewModel.watchTJ(_appId, _meetingId, _subId, SpUtil.getUniqueLoginName().toString())
                    val intent = Intent(mContext, FastLiveActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent)
                }

                else -> {
                    fastLiveViewModel.webSocketManager.release()
                    finish()
                }
            }
        }
    }
}
