/*
 * Bridges an Android host to a Flutter UI that runs in one engine cached under ENGINE_NAME, with
 * calls in both directions over the "upimeMethod" MethodChannel. init creates or reuses the cached
 * engine, a ServiceManager and the channel, and buildUI then returns a fragment bound to that same
 * cached engine. Calls from Dart enter onFlutterMethodCall and are routed to the resource
 * provider, a confirm dialog, the ServiceManager and MessageCenter. Calls from native code to Dart
 * go through invokeMethod and are skipped while the channel is null or while flutterReady or
 * upimeChannelReady is false. release forgets pending timeout results and, unless cache mode keeps
 * it, destroys the engine and clears the flags so that init can run again.
 */
package cn.briretix.bridge

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import cn.briretix.Globals
import cn.briretix.bridge.msg.Message
import cn.briretix.bridge.msg.MessageCenter
import cn.briretix.bridge.msg.MessageResult
import cn.briretix.server.ServiceCallback
import cn.briretix.server.ServiceManager
import cn.briretix.server.req.Request
import cn.briretix.upime.LessonInfo
import cn.briretix.upime.PdfUnparsedConfirmCallback
import com.briretix.plogger.upime.UpimeLog
import com.briretix.xlog.LogConfiguration
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File

/**
 * Subclasses override the open steps, and all of them share the engine, the channel and the
 * readiness flags kept here.
 */
abstract class FlutterModule {

    companion object {
        const val ENGINE_NAME = "recorder_engine"
        /**
         * MODULE is built once, when the companion object is first used, and findModule throws if
         * no module type matches. With the strings shown, the first comparison matches, so MODULE
         * is an InnerModule.
         */
        val MODULE = findModule()
        private fun findModule(): FlutterModule {
            // 根据构建时确定的模块类型实例化对应的 FlutterModule 子类
            if (TextUtils.equals("yxtinflutter", "yxtinflutter")) {
                return InnerModule()
            } else if (TextUtils.equals("yxtinflutter", "upime_sdk_module")) {
                return UpimeSDKModule()
            }
            throw IllegalStateException("No flutter module found")
        }
    }

    /**
     * Uses the runtime subclass name, so log lines from different subclasses can be told apart.
     */
    var TAG = javaClass.simpleName
    /**
     * 初始化用传参
     */
    protected var setupParams: MutableMap<String, Any?>? = null


    /**
     * 尺寸传参
     */
    private var flutterSize: MutableMap<String, Double>? = null

    /**
     * 是否缓存模式，为false时 release 会销毁 Flutter 引擎
     */
    private var cacheMode = false
    /**
     * flutter是否准备好
     */
    protected var flutterReady = false

    /**
     * flutter模块是否初始化
     */
    protected var initialized = false

    /**
     * LocalService 本地业务实现
     */
    private var serviceManager: ServiceManager? = null

    /**
     * Created in init and set to null in release. Every native-to-Dart call reads it with ?., so
     * such calls do nothing while it is null.
     */
    protected var upimeChannel: MethodChannel? = null
    /**
     * setSizeInternal and both PDF confirm paths check this flag. release sets it back to false.
     */
    protected var upimeChannelReady = false // Flutter 侧 channel 就绪
    protected var logDir: File? = null

    /**
     * 等待 Flutter 返回的请求结果
     */
    private val timeoutRequestResultSet = HashSet<TimeoutRequestResult>()

    /**
     * A value of -1 means no level is set. initLogger and startUpime take
     * Globals.parameter?.logLevel whenever that value is not -1.
     */
    protected var logLevel = -1

    /**
     * Assigned in init. getSDKLogDir and resetEngine read it, so calling them before init throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var context: Context

    /**
     * @param cacheEngine = 使用粗暴的缓存模式
     */
    open fun init(context: Context, cacheEngine: Boolean = false) {
        UpimeLog.i(TAG, "init cacheEngine: $cacheEngine")
        // A repeated init returns here, so a different cacheEngine passed later is ignored until
        // release clears initialized.
        if (initialized) {
            return
        }
        // Keeping the application context means no Activity is held beyond its lifetime.
        this.context = context.applicationContext
        // getSDKLogDir may read context, so this call has to come after the assignment above.
        initLogger(getSDKLogDir())
        cacheMode = cacheEngine
        val engine = FlutterEngineCache.getInstance()
        // An engine left in the cache by a cache-mode release is reused instead of replaced.
        if (!engine.contains(ENGINE_NAME)) {
            engine.put(ENGINE_NAME, FlutterEngine(this.context))
        }
        serviceManager = ServiceManager()
        // The channel is bound to the executor of the cached engine, which is the same engine the
        // fragment from buildUI renders.
        upimeChannel = MethodChannel(dartExecutor, "upimeMethod")
        initialized = true
        UpimeLog.d(TAG, "Initialized with cache mode? $cacheMode")
    }

    fun setSize(left: Double, top: Double, width: Double, height: Double) {
        UpimeLog.d(TAG, "setSize: $left, $top, $width, $height")
        // The map is stored so it can be sent again later, and the LinkedHashMap keeps the l, t,
        // w, h order.
        flutterSize = LinkedHashMap<String, Double>().apply {
            this["l"] = left
            this["t"] = top
            this["w"] = width
            this["h"] = height
        }
        setSizeInternal()
    }

    internal fun setSizeInternal() {
        // Calling setSize before the Flutter side is ready only stores the size, and nothing is
        // sent until setSizeInternal runs again with all three conditions met.
        if (!upimeChannelReady || flutterSize == null || upimeChannel == null) {
            return
        }
        upimeChannel!!.invokeMethod("setSize", flutterSize)
    }

    open fun getSDKLogDir(): File? {
        // A logDir from Globals.parameter takes priority. Otherwise the app's external "logs"
        // directory is used, and that lookup can return null when external storage is unavailable.
        return Globals.parameter?.logDir?.let { File(it) }
            ?: context.getExternalFilesDir("logs")
    }

    open fun initLogger(logDir: File?) {
        Log.d(TAG, "initLogger ${Globals.parameter} logLevel: ${Globals.parameter?.logLevel} , localLevel: $logLevel")
        Globals.parameter?.apply {
            if (logLevel != -1) {
                this@FlutterModule.logLevel = logLevel
            }
        }
        // With a null directory, UpimeLog.init is skipped and this.logDir keeps its previous
        // value.
        if (logDir != null) {
            if (!logDir.exists()) {
                logDir.mkdirs()
            }
            this.logDir = logDir
            // The builder is given Int.MIN_VALUE as its level, and a configured logLevel replaces
            // it through setLogLevel below.
            val config = LogConfiguration.Builder().logLevel(Int.MIN_VALUE).build()
            // 7 * 24 * 60 * 60 * 1000L is seven days in milliseconds, which is 604800000.
            UpimeLog.init(config, this.logDir?.absolutePath, 7 * 24 * 60 * 60 * 1000L, true)
            if (logLevel != -1) {
                UpimeLog.i(TAG, "initLogger UpimeLog set logLevel: $logLevel")
                if (logLevel != -1) {
                    UpimeLog.setLogLevel(logLevel)
                }
            }
        }
    }

    open fun startUpime(params: MutableMap<String, Any?>) {
        Log.d(TAG, "startUpime: $params")
        Log.d(TAG, "startUpime ${Globals.parameter} global loglevel: ${Globals.parameter?.logLevel} dir: ${Globals.parameter?.logDir}")
        // Watermark settings are written into the caller's map: waterMark only when it is
        // non-null, the other three whenever Globals.parameter exists. This base version sends
        // nothing to Flutter.
        Globals.parameter?.waterMark?.apply {
            params["waterMark"] = this
        }
        Globals.parameter?.apply {
            params["waterMarkSize"] = waterMarkSize
        }
        Globals.parameter?.apply {
            params["waterMarkOpacity"] = waterMarkOpacity
        }
        Globals.parameter?.apply {
            params["waterMarkDynamic"] = waterMarkDynamic
        }
        Globals.parameter?.apply {
            // A configured level is applied to UpimeLog and also passed to Flutter in params.
            if (logLevel != -1) {
                this@FlutterModule.logLevel = logLevel
                params["logLevel"] = logLevel
                UpimeLog.i(TAG, "startUpime UpimeLog set logLevel: ${this@FlutterModule.logLevel}")
                UpimeLog.setLogLevel(this@FlutterModule.logLevel)
            }
        }
    }


    /**
     * 执行流程开始播放课例
     */
    open fun startLessonPlayer(params: MutableMap<String, Any>) {
        // When Flutter is not ready, the call is dropped rather than queued the way setupParams
        // is.
        if (flutterReady) {
            Globals.parameter?.waterMark?.apply {
                params["waterMark"] = this
            }
            Globals.parameter?.apply {
                params["waterMarkSize"] = waterMarkSize
            }
            Globals.parameter?.apply {
                params["waterMarkOpacity"] = waterMarkOpacity
            }
            Globals.parameter?.apply {
                params["waterMarkDynamic"] = waterMarkDynamic
            }
            upimeChannel?.invokeMethod("player", params)
        }
    }

    /**
     * 执行流程开始上传存储课例
     */
    open fun uploadLesson(params: MutableMap<String, Any>, result: MethodChannel.Result) {
        if (flutterReady) {
            // When flutterReady is false, nothing is sent and result gets no reply.
            upimeChannel?.invokeMethod("save", params, result)
        }
    }

    /**
     * 执行流程恢复出厂设置
     */
    open fun clearUpime(result: MethodChannel.Result?) {
        UpimeLog.d(TAG, "clearUpime. Released ServiceManager")
    }

    open fun resetEngine() {
        // Forces the engine to be destroyed even in cache mode. init then rebuilds it with the
        // same cacheMode, and it can run because release cleared initialized.
        release(true)
        init(context, cacheMode) // 缓存模式
        UpimeLog.w(TAG, "Flutter engine was reset")
    }

    open fun onReady() {
        // Pending setupParams are sent once and then cleared, so a later onReady does not send
        // them again.
        flutterReady = true
        setupParams?.let {
            startUpime(it)
            setupParams = null
        }
    }

    /**
     * 前提:调用init函数后,缓存engineId,为flutterfragment提供给了engine
     */
    open fun buildUI(): FlutterFragment {
        // withCachedEngine needs the engine that init cached. destroyEngineWithFragment(false)
        // keeps that engine alive when the fragment is destroyed, which leaves its lifetime to
        // release.
        val view = FlutterFragment.withCachedEngine(ENGINE_NAME)
            .renderMode(RenderMode.texture)
            .destroyEngineWithFragment(false) // 需要保留engine的实例,外部全局使用
            .build<FlutterFragment>()
        return view
    }

    open fun addCommandHandler(cb: ServiceCallback) {
        // Before init or after release, serviceManager is null and the callback is silently
        // dropped.
        this.serviceManager?.addCallback(cb)
    }

    open fun removeCommandHandler(cb: ServiceCallback) {
        this.serviceManager?.removeCallback(cb)
    }

    open val dartExecutor: DartExecutor
        get() = FlutterEngineCache.getInstance().get(ENGINE_NAME)!!.dartExecutor

    open fun getFlutterEngine(): FlutterEngine? {
        return FlutterEngineCache.getInstance().get(ENGINE_NAME)
    }

    open fun onFlutterMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val name = call.method
        UpimeLog.d(TAG, "PCMD NATIVE REV <-: Method:$name. Args:${call.arguments}")
        // result is completed asynchronously, from the resource provider's callback.
        if (name == "getSignQuery") {
            if (Globals.resourceProvider == null) {
                result.notImplemented()
                return
            }
            Globals.resourceProvider?.signQuery(call.arguments as Map<String, Any>) {
                UpimeLog.d(TAG, "getSignQuery callback $it")
                result.success(it)
            }
            return
        } else if (name == "showPdfUnparsedConfirm") {
            showPdfUnparsedConfirmChannel(result)
            return
        }
        // A map with a "message" list goes to serviceManager.handle. For upimeEvent, name and
        // value become a two-item list, for example {name: "a", value: 1} becomes ["a", 1]. Either
        // way, control continues to the dispatch below.
        if (call.arguments is Map<*, *>) {
            val params = call.arguments as Map<*, *>
            when {
                null != params["message"] -> {
                    (params["message"] as List<Any?>).apply {
                        serviceManager?.handle(name, this)
                    }
                }
                // upimeEvent 的参数为 name/value，转为列表交给 serviceManager
                "upimeEvent" == name -> {
                    arrayListOf<Any?>(
                        params["name"],
                        params["value"]
                    ).apply {
                        serviceManager?.handle(name, this)
                    }
                }
                else -> {
                    UpimeLog.e(TAG, "invalid arguments from flutter.")
                }
            }

        }
        // The bug-report query answers 1 or 0, and a missing serviceManager counts as enabled.
        // Every other method, including those already handled above, also goes to MessageCenter
        // with the same result.
        if (SEND_BUG_REPORT == name) {
            val enable = serviceManager?.onSendBugReport(call.arguments as? Map<String, Any?> ?: mapOf()
            ) ?: true
            result.success(if (enable) 1 else 0)
        } else {
            MessageCenter.process(name, call.arguments, result)
        }
    }

    fun release(forceResetEngine: Boolean = false) {
        //清除Flutter端待返回的结果集
        timeoutRequestResultSet.clear()
        flutterSize = null
        upimeChannelReady = false
        // In cache mode without force, the engine, channel, serviceManager and flags stay, and
        // only the size and the channel readiness are reset.
        if (forceResetEngine || !cacheMode) {
            Globals.resetEnablePdfScrollPageOverride()
            // Destroying the engine and then removing it from the cache makes the next init create
            // a fresh one.
            FlutterEngineCache.getInstance().get(ENGINE_NAME)?.destroy()
            FlutterEngineCache.getInstance().remove(ENGINE_NAME)
            upimeChannel = null
            flutterReady = false
            serviceManager?.release()
            serviceManager = null
            initialized = false
            UpimeLog.d(TAG, "Flutter engine is released")
        }
    }

    fun send(message: Message, result: MessageResult) {
        // MessageResult is passed as the channel's reply handler for message.method.
        upimeChannel?.invokeMethod(message.method, message.params, result)
    }

    /**
     * 方法控制,统一dart 与 native之间的跳转线路
     */
    open fun sendRequest(request: Request, result: MethodChannel.Result?) {
        // A TimeoutRequestResult is added to the set and its timer started before the call goes
        // out. removeFlutterResult takes it out again, and release clears the whole set.
        if (result is TimeoutRequestResult) {
            addFlutterResult(result)
            result.startTiming()
        }
        // The Dart method name is request.method.name.
        upimeChannel?.invokeMethod(request.method.name, request.parameter, result)
    }

    /**
     * 通过 Flutter 弹出 PDF 未解析确认框，结果回传给 result。
     * Channel 未就绪时视为未确认。
     */
    private fun showPdfUnparsedConfirmChannel(result: MethodChannel.Result) {
        // Copying the field into a local lets it be smart-cast to non-null. A missing or unready
        // channel counts as not confirmed.
        val channel = upimeChannel
        if (channel == null || !upimeChannelReady) {
            result.success(false)
            return
        }
        channel.invokeMethod("showPdfUnparsedConfirm", null, object : MethodChannel.Result {
            override fun success(flutterResult: Any?) {
                // Only a Boolean true confirms. Null, false or any non-Boolean reply gives false.
                deliverOnMain(result, flutterResult as? Boolean == true)
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                UpimeLog.e(TAG, "showPdfUnparsedConfirm error: $errorCode $errorMessage")
                deliverOnMain(result, false)
            }

            override fun notImplemented() {
                deliverOnMain(result, false)
            }
        })
    }

    /**
     * 通过 upimeChannel 弹出 PDF 未解析确认框，结果回传给 callback。
     * Channel 未就绪时直接以 false 回调。
     */
    fun showPdfUnparsedConfirm(callback: PdfUnparsedConfirmCallback?) {
        // Same flow as the MethodChannel.Result variant above, but the answer goes to a nullable
        // callback.
        val channel = upimeChannel
        if (channel == null || !upimeChannelReady) {
            callback?.onResult(false)
            return
        }
        channel.invokeMethod("showPdfUnparsedConfirm", null, object : MethodChannel.Result {
            override fun success(flutterResult: Any?) {
                // As above, only a Boolean true reply counts as confirmed.
                deliverOnMain(callback, flutterResult as? Boolean == true)
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                UpimeLog.e(TAG, "showPdfUnparsedConfirm error: $errorCode $errorMessage")
                deliverOnMain(callback, false)
            }

            override fun notImplemented() {
                deliverOnMain(callback, false)
            }
        })
    }

    /**
     * 统一切回主线程投递结果。
     */
    private fun deliverOnMain(result: MethodChannel.Result, confirmed: Boolean) {
        // On the main thread the result is delivered inline, and from any other thread it is
        // posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            result.success(confirmed)
        } else {
            Handler(Looper.getMainLooper()).post { result.success(confirmed) }
        }
    }

    private fun deliverOnMain(callback: PdfUnparsedConfirmCallback?, confirmed: Boolean) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback?.onResult(confirmed)
        } else {
            Handler(Looper.getMainLooper()).post { callback?.onResult(confirmed) }
        }
    }

    /**
     * 缓存TimeoutRequestResult
     */
    fun addFlutterResult(timeoutRequestResult: TimeoutRequestResult) {
        timeoutRequestResultSet.add(timeoutRequestResult)
    }

    /**
     * 移除TimeoutRequestResult
     */
    fun removeFlutterResult(timeoutRequestResult: TimeoutRequestResult) {
        timeoutRequestResultSet.remove(timeoutRequestResult)
    }

    /**
     * 更新敏感词
     */
    fun updateProhibitedWords(prohibitedWords: List<String>) {
        // Sends {name: "prohibitedWords", prohibitedWords: list} through the "dealTool" method.
        HashMap<String, Any?>().apply {
            put("name", "prohibitedWords")
            put("prohibitedWords", prohibitedWords)
            //将敏感词传递给更新至flutter
            upimeChannel?.invokeMethod("dealTool", this)
        }
    }

    //添加草稿
    fun addDraft(configKey: String?, lessonInfo: LessonInfo) {
        HashMap<String, Any?>().apply {
            // A null configKey becomes "default", the same as in deleteDraft and getDraftList.
            put("configKey", configKey ?: "default")
            // lessonInfo crosses the channel as a JSON string produced by Globals.GSON.
            put("lessonInfo", Globals.GSON.toJson(lessonInfo))
            upimeChannel?.invokeMethod("addDraft", this)
        }
    }

    //删除草稿
    fun deleteDraft(configKey: String?, dirName: String, callback: MethodChannel.Result?) {
        HashMap<String, Any?>().apply {
            put("configKey", configKey ?: "default")
            put("dirName", dirName)
            upimeChannel?.invokeMethod("deleteDraft", this, callback)
        }
    }

    //获取草稿列表
    fun getDraftList(configKey: String?, callback: MethodChannel.Result?) {
        HashMap<String, Any?>().apply {
            put("configKey", configKey ?: "default")
            upimeChannel?.invokeMethod("getDraftList", this, callback)
        }
    }

    /**
     * onFlutterMethodCall compares incoming method names against this value to pick the bug-report
     * path.
     */
    private val SEND_BUG_REPORT = "_sendBugReport"


}
