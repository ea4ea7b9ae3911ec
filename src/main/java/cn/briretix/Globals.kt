/*
 * Holds process-wide state for a live class session in a single object: connection settings, the
 * parsed meeting configuration, host callbacks and layout values that other code reads directly.
 * Assigning `query` feeds the raw query string into `config`, and most derived properties and
 * getters read straight from that `config`. `upimeConfig` is checked against `ClassConfig` or
 * `MiniLessonConfig` to pick per-mode options. `resetMeetingConfig` swaps in a fresh `config` and
 * clears the PDF scroll override, so later reads see defaults. UI work is routed through
 * `runOnUiThread`, and whiteboard geometry changes are broadcast through `SubjectManager`.
 */
package cn.briretix

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper

import cn.briretix.bridge.EnvFactory
import cn.briretix.bridge.IEnvFactory
import cn.briretix.bridge.SubjectManager
import cn.briretix.data.LiveClassConfig
import cn.briretix.data.User
import cn.briretix.upime.ClassConfig
import cn.briretix.upime.IBrowserHomeCategoriesHost
import cn.briretix.upime.IBrowserHomeFavoritesHost
import cn.briretix.upime.ILessonProvider
import cn.briretix.upime.ILiveClassListener
import cn.briretix.upime.IMiniLessonListener
import cn.briretix.upime.IPrepareLessonListener
import cn.briretix.upime.IResourceProvider
import cn.briretix.upime.ISaveImageToMyFileListener
import cn.briretix.upime.IShopUrlHost
import cn.briretix.upime.IUploadLogListener
import cn.briretix.upime.MiniLessonConfig
import cn.briretix.upime.ScanCodeFinishCallBack
import cn.briretix.upime.ScanCodeListener
import cn.briretix.upime.UpimeBoard
import cn.briretix.upime.UpimeConfig
import cn.briretix.upime.UpimeParameter

import com.google.gson.Gson
import com.briretix.plasoliveclassandroidsdk.util.CommUtil

import java.lang.ref.WeakReference

object Globals {
    const val TAG = "BriretixLCSDK"
    const val DEBUG = false

    /**
     * Bit values summed by `supportCloudDiskType`, so its result ranges from 0 to 3.
     */
    private val LOCAL = 1
    private val CLOUD = 2

    val GSON: Gson = Gson()
    var host = "https://www.classroom.example"
    var logHost = "https://log.classroom.example"
    var query = ""
        set(p) {
            // The config is parsed before the backing field is stored, so if parsing throws,
            // `query` keeps its previous value.
            config.parseQuery(p)
            field = p
        }

    private val queryUrl: Uri
        get() = Uri.parse("https://www.classroom.example?${Globals.query}")
    internal var config: LiveClassConfig = LiveClassConfig()
    val isSpeaker: Boolean
        get() = config.userType == "speaker"
    val isAssistant: Boolean
        get() = config.userType == "assistant"
    val isWebAssistant: Boolean
        get() = config.userType == "webassistant"
    /**
     * Visitors also count as listeners, so a visitor makes both `isListener` and `isVisitor` true.
     */
    val isListener: Boolean
        get() = config.userType == "listener" || isVisitor
    val isVisitor: Boolean
        get() = config.userType == "visitor"
    val isLiveClass: Boolean
        get() = config.meetingId != null
    val meetingId: String?
        get() = config.meetingId
    /**
     * `endTime` is held in seconds and scaled here; for example, 1700 becomes 1700000 ms, and a
     * null end time stays null.
     */
    val endTimeInMillis: Long?
        get() = config.endTime?.let { it * 1000 }
    val isAudio: Boolean
        get() = config.isAudio
    val isVideo: Boolean
        get() = config.isVideo

    /**
     * Splits on "&" and then "=", taking the first two pieces of each pair, so "a=1=2" maps a to
     * "1"; a repeated key keeps its last value.
     */
    fun parse(query: String): MutableMap<String, String> {
        val result = mutableMapOf<String, String>()
        val array = query.split("&")
        for (str in array) {
            val kvarr = str.split("=")
            if (kvarr.size < 2) continue
            result.put(kvarr[0], kvarr[1])
        }
        return result
    }

    /**
     * Replaces the whole config object, so any reference taken earlier from `liveClassConfig`
     * still points at the old one.
     */
    fun resetMeetingConfig() {
        config = LiveClassConfig()
        resetEnablePdfScrollPageOverride()
    }

    /**
     * Adds minutes to an end time kept in seconds; for example, 5 adds 300. Negative input is
     * ignored, and nothing changes while no end time is set.
     */
    fun delayMeetting(timeMillions: Int) {
        if (timeMillions < 0) return
        config.endTime?.let {
            config.endTime = it + timeMillions * 60;
        }
    }

    var context: Context? = null
    var token: String? = null
    var users: List<User>? = null
    var appId: String? = null
    var inviteCode: String? = null
    var uploadLogListener: IUploadLogListener? = null
    var upimeConfig: UpimeConfig? = null
    var currentUpimeBoard: WeakReference<UpimeBoard>? = null
    var murl: String? = null
    var userName: String? = null
    var resourceProvider: IResourceProvider? = null
    var lessonProvider: ILessonProvider? = null
    var liveClassListener: ILiveClassListener? = null
    var prepareLessonListener: IPrepareLessonListener? = null
    var miniLessonListener: IMiniLessonListener? = null
    var scanCode: ScanCodeListener? = null
    var scanCodeFinish: ScanCodeFinishCallBack? = null
    var envFactory: IEnvFactory = EnvFactory()

    // Bit flags describing the features enabled for the live class
    var liveClassFeatures = 0

    /**
     * Each `support*` check tests one bit of `liveClassFeatures` and is true whenever that bit is
     * set, regardless of the other bits.
     */
    fun supportVideoMark(): Boolean {
        return (liveClassFeatures and 0x2) != 0
    }

    fun supportCast(): Boolean {
        return (liveClassFeatures and 0x10) != 0
    }

    fun supportRedPacket(): Boolean {
        return (liveClassFeatures and 0x8) != 0
    }

    fun supportSmallBoard(): Boolean {
        return (liveClassFeatures and 0x4) != 0
    }

    fun supportQiangDaQi(): Boolean {
        return (liveClassFeatures and 0x20) != 0
    }

    fun supportTouzi(): Boolean {
        return (liveClassFeatures and 0x40) != 0
    }

    /**
     * The display name prefers the meeting config's name and falls back to the separately set
     * `userName`; `env` keeps only the host part of `host`.
     */
    fun toUser(): User {
        val user = User()
        user.env = Uri.parse(host).host
        user.access_token = token
        user.name = config.userName ?: userName
        user.loginName = config.loginName
        user.online = 1
        user.role = config.userType
        return user
    }

    fun isPad(context: Context): Boolean {
        return CommUtil.isPad(context)
    }


    fun getUserType(): String? {
        return config.userType
    }

    fun getOnlineMode(): Int {
        return config.onlineMode
    }

    fun getVideoDimension(): String? {
        return config.videoDimension
    }

    var isCameraVisible = false
    var supportCustomResourceCenter = false
    var isPad = false
    /**
     * True only for a `ClassConfig` that is not multi-class; any other config type, or null, gives
     * false.
     */
    fun isOneClass(): Boolean {
        return upimeConfig is ClassConfig && !(upimeConfig as ClassConfig).isMultiClass
    }

    fun getHideOtherClient(): Boolean {
        return if (upimeConfig is ClassConfig) {
            (upimeConfig as ClassConfig).hideOtherClient
        } else {
            false
        }
    }

    fun flutterDimensionRatio(): Double {
        return config.flutterDimensionRatio
    }

    fun dimension(): String? {
        return config.d_dimension
    }

    fun flutterWidth(): Double {
        return config.flutterWidth
    }

    fun flutterHeight(): Double {
        return config.flutterHeight
    }

    fun cameraHeight(): Double {
        return config.cameraHeight
    }

    /**
     * Runs inline when already on the main thread; otherwise posts to a main-looper handler
     * created on first use, so the runnable then executes later rather than before this returns.
     */
    fun runOnUiThread(runnable: Runnable) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run()
        } else {
            if (handler == null)
                handler = Handler(Looper.getMainLooper())
            handler?.post(runnable)
        }
    }

    var handler: Handler? = null

    /**
     * Tri-state: null means no override was set, and the getter treats both null and false as
     * disabled.
     */
    private var enablePdfScrollPageOverride: Boolean? = null

    fun setEnablePdfScrollPage(enabled: Boolean) {
        enablePdfScrollPageOverride = enabled
    }

    fun getEnablePdfScrollPage(): Boolean {
        return enablePdfScrollPageOverride == true
    }

    fun resetEnablePdfScrollPageOverride() {
        enablePdfScrollPageOverride = null
    }

    /**
     * Precedence: mobile teaching forces 1, then the class config's own mode, then the meeting
     * config's string parsed as an integer. A non-numeric string, or a config of neither type,
     * ends at 0.
     */
    fun getOpenFileMode(): Int {
        var result: Int? = null;
        if (upimeConfig is ClassConfig) {
            if ((upimeConfig as ClassConfig).mobileTeaching) {
                return 1;
            }
            result = (upimeConfig as ClassConfig).openFileMode
            if (result == null) {
                config.openFileMode?.apply {
                    result = this.toIntOrNull()
                }
            }
        } else if (upimeConfig is MiniLessonConfig) {
            result = (upimeConfig as MiniLessonConfig).openFileMode
        }
        return result ?: 0
    }

    var left = 0.0
    var top = 0.0
    var whiteBoardWidth = 0.0
    var whiteBoardHeight = 0.0

    /**
     * Publishes a camera-zone change only when at least one of the four values differs by exact
     * double comparison, so repeated identical calls send nothing.
     */
    fun setWhiteBoard(l: Double, t: Double, w: Double, h: Double) {
        if (left != l || this.top != t || whiteBoardWidth != w || whiteBoardHeight != h) {
            left = l
            this.top = t
            whiteBoardWidth = w
            whiteBoardHeight = h
            SubjectManager.getInstance().publishCamZoneChange(true)
        }
    }

    var parameter: UpimeParameter? = null
    var shopUrlHost: IShopUrlHost? = null
    var browserHomeCategoriesHost: IBrowserHomeCategoriesHost? = null
    var browserHomeFavoritesHost: IBrowserHomeFavoritesHost? = null
    var saveImageToMyFileListener : ISaveImageToMyFileListener? = null

    object SuffixInterface {
        val UPLOAD: String
            get() = "/api/upload"
    }

    // Combines the LOCAL and CLOUD bits of the available file sources
    fun supportCloudDiskType(): Int {
        // Local support adds 1 and resource-center support adds 2. Both give 3, and resource
        // center without local files gives 2.
        var cloudType = 0
        if (resourceProvider?.supportResourceCenter() == true) {
            if (upimeConfig?.supportLocalFile == true) {
                cloudType += LOCAL
            }
            cloudType += CLOUD
        } else {
            if (upimeConfig?.supportLocalFile == true) {
                cloudType += LOCAL
            }
        }
        return cloudType
    }

    /**
     * Returns the live `config` instance rather than a copy, so changes made through it are
     * visible to every reader of `Globals`.
     */
    val liveClassConfig: LiveClassConfig
        get() = config

}
