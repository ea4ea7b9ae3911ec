/*
 * Bridges a Flutter method channel named "prtcw" to a native real-time engine held in the static
 * Engines.engine, and to native overlay views placed over the Flutter activity. onAttachedToEngine
 * wires up the channel, the platform view factories, the engine creators and a PrtcwHandler.
 * onMethodCall then dispatches by method name. Until "createEngine" has set Engines.engine, almost
 * every engine call is answered with null, and "initEngine" has to run before join. Subscribed
 * events (volume, error code, device, connection and per-user network quality) flow back to Dart
 * through channel.invokeMethod, each gated by a boolean flag that the unsubscribe calls clear. The
 * activity lifecycle callbacks keep _flutterActivity current for view placement and keyboard
 * tracking.
 */
package cn.briretix.prtcw;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import autodispose2.ScopeProvider;

import cn.briretix.ILeaveListener;
import cn.briretix.prtcw.views.PluginView;
import cn.briretix.prtcw.views.PluginViewManager;
import cn.briretix.rtcs.BaseEngine;
import cn.briretix.rtcs.IEngineEventHandler;
import cn.briretix.rtcs.IEngineEventHandler2;
import cn.briretix.rtcs.agora.AgoraEngineCreater;
import cn.briretix.rtcs.trtc.TrtcEngine;
import cn.briretix.rtcs.trtc.TrtcEngineCreater;

import com.briretix.plogger.upime.UpimeLog;
import com.briretix.xlog.LogConfiguration;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.StandardMessageCodec;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance holds the channel, the context and the subscription state. The engine itself lives
 * in the static Engines.engine, so this object shares it rather than owning it, and detaching here
 * never releases it.
 */
public class PrtcwPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware {
    /**
     * Created in onAttachedToEngine and used by every listener below to push events to Dart.
     * Listeners can only be registered through onMethodCall, which needs this channel, so they
     * never fire before it exists.
     */
    protected MethodChannel channel;
    private Context context;

    /**
     * Set by "setLogDir" from the first list element. When it is still empty, the logger falls
     * back to the external "logs" directory. "initEngine" also builds the engine's log file path
     * from it.
     */
    private String logDir = null;

    /**
     * Subscriptions are made with ScopeProvider.UNBOUND, so they are not tied to a lifecycle
     * scope. These flags are what stop delivery to Dart when an event handler cannot unsubscribe a
     * listener.
     */
    private boolean isVolumeEventsSubscribed;// 本地以及远程音量消息注册　
    private boolean isErrorCodeSubscribed;// 错误码消息注册
    private boolean isDeviceStateSubscribed;// 设备状态注册
    private boolean isConnectStateSubscribed;// 网络状态注册
    /**
     * Measured in density-independent units (pixels divided by display density), and 0 when the
     * keyboard is treated as hidden. The global layout listener writes it on the main thread;
     * "getKeyboardHeight" reads it.
     */
    private double keyboardHeight;// 键盘高度

    /**
     * Used only to answer the audio route queries.
     */
    private AudioManager audioManager;
    /**
     * "subscribeChannelEvents" sends message 0 to it, "initEngine" installs it as the engine's
     * callback handler, and onDetachedFromEngine purges its queue.
     */
    private PrtcwHandler prtcwHandler;

    /**
     * A final instance, so the exact same reference can later be passed to unsubscribeVolumeStats.
     * The map from the engine is forwarded to "onVolumeStats" unchanged.
     */
    private final Consumer<Map<String, Integer>> volumeStatsListener = new Consumer<Map<String, Integer>>() {
        @Override
        public void accept(Map<String, Integer> stringIntegerMap) throws Throwable {
            if (isVolumeEventsSubscribed) {
                channel.invokeMethod("onVolumeStats", stringIntegerMap);
            }
        }
    };

    /**
     * Registered automatically by "initEngine", which also sets isErrorCodeSubscribed. The list is
     * forwarded unchanged to "onErrorCodeStats".
     */
    private final Consumer<List<Object>> errorCodeStatsListener = new Consumer<List<Object>>() {
        @Override
        public void accept(List<Object> list) throws Throwable {
            if (isErrorCodeSubscribed) {
                channel.invokeMethod("onErrorCodeStats", list);
            }
        }
    };

    /**
     * Forwards device state lists to "onDeviceStats" while isDeviceStateSubscribed is true. It
     * keeps one identity so unsubscribeDeviceCodeStats can find it.
     */
    private final Consumer<List<Object>> deviceStatsListener = new Consumer<List<Object>>() {
        @Override
        public void accept(List<Object> list) throws Throwable {
            if (isDeviceStateSubscribed) {
                channel.invokeMethod("onDeviceStats", list);
            }
        }
    };

    /**
     * Forwards the connection state integer to "onConnectStats" while isConnectStateSubscribed is
     * true.
     */
    private final Consumer<Integer> connectStatusListener = new Consumer<Integer>() {
        @Override
        public void accept(Integer aInt) throws Throwable {
            if (isConnectStateSubscribed) {
                channel.invokeMethod("onConnectStats", aInt);
            }
        }
    };

    /**
     * Within this class it is only read and cleared: "unsubscribeChannelEvents" removes it from
     * the event handler when it is non-null and then resets it to null.
     */
    protected Consumer<List<String>> netStatusConsumer = null;

    /**
     * Unsubscribed under the uid string "0" by "unsubscribeChannelEvents", then reset to null.
     */
    protected Consumer<Integer> netSingleStatusConsumer = null;

    /**
     * Maps each uid to the consumer subscribed for it, so the exact same consumer can be
     * unsubscribed later. A uid that is already present is not subscribed again. The map is
     * cleared on engine detach.
     */
    protected Map<String, Consumer<Integer>> userNetworkQualityConsumers = new HashMap<>();

    /**
     * Static and volatile, so every plugin instance shares it, and a list published on the main
     * thread is seen whole by later reads. Only a non-empty worker result is stored here, and
     * nothing in this class ever clears it.
     */
    static private volatile List<String> cachedCameraInfoList;
    /**
     * Results are answered on the main looper through this handler, because join, joinEx and
     * camera lookups complete on other threads.
     */
    protected Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Formats milliseconds as a dot-separated year.month.day string in the default time zone. A
     * new SimpleDateFormat is built on each call, so no formatter instance is ever shared between
     * threads.
     */
    public String Date2StringYMDd(long milliSec) {
        Date date = new Date(milliSec);
        return new SimpleDateFormat("yyyy.MM.dd").format(date);
    }

    // 当前插件已附加到引擎
    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // 日志是否在本插件中被正常初始化了
        Log.i("Prtcw", "onAttachedToEngine logIsInitialized: " + UpimeLog.isInitialized());
        // Registration order matters: the channel handler, the view factories, the engine creators
        // and prtcwHandler must all exist before Dart can issue the first call.
        UpimeLog.d("Prtcw", "onAttachedToEngine start, logIsInitialized: " + UpimeLog.isInitialized());
        // The application context, not an activity. It serves file directories, permission checks
        // and system services, and it stays valid after the activity detaches.
        context = flutterPluginBinding.getApplicationContext();// 应用程序环境
        // 方法通道
        channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "prtcw");
        // From here on every Dart call on "prtcw" lands in onMethodCall on the main thread.
        channel.setMethodCallHandler(this);
        FlutterApi.init(context, channel);
        // Platform views requested from Dart as "prtcwview" are built by this factory using the
        // standard codec for their creation arguments.
        VideoViewFactory videoViewFactory = new VideoViewFactory(StandardMessageCodec.INSTANCE,
                                                                 flutterPluginBinding.getBinaryMessenger());
        // 注册平台视图工厂
        flutterPluginBinding.getPlatformViewRegistry().registerViewFactory("prtcwview", videoViewFactory);
        // A second view type, "prtcw_placeholder_view", is registered with its own factory.
        TransparentPlaceholderViewFactory transparentPlaceholderViewFactory = new TransparentPlaceholderViewFactory(
                StandardMessageCodec.INSTANCE);
        flutterPluginBinding.getPlatformViewRegistry()
                .registerViewFactory("prtcw_placeholder_view", transparentPlaceholderViewFactory);
        // 注册rtc引擎类型: 2-声网, 3-TRTC
        Engines.register(2, new AgoraEngineCreater());
        Engines.register(3, new TrtcEngineCreater());
        // 获得音频管理器
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Both "subscribeChannelEvents" and "initEngine" depend on this handler. They can only
        // arrive after attach, so it is never null when they run.
        prtcwHandler = new PrtcwHandler(this);// 消息回调
        UpimeLog.d("Prtcw", "onAttachedToEngine end.");
    }

    /**
     * Calls are split into three groups. The first group works without an engine. Then comes a
     * guard that swallows engine calls made before "createEngine". Last come the engine calls.
     * Each branch must complete result exactly once, and some (control, join, joinEx, leaveEx,
     * deviceCameraInfo) do so later from callbacks.
     */
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {//根据call/result分发接口调用
        String method = call.method;
        UpimeLog.d("Prtcw", "prtcw plugin onMethodCall: " + call.method);
        // Every call updates logDir. The logger, though, is only initialized once, so after that a
        // new directory affects the engine log path from "initEngine" but not where the logger
        // writes.
        if (method.equals("setLogDir")) {
            List<String> arguments = (List<String>) call.arguments;
            if (arguments != null && arguments.size() > 0) {
                logDir = arguments.get(0);
            }
            if (!UpimeLog.isInitialized()) {
                final LogConfiguration logCofiguration = new LogConfiguration.Builder()
                        .logLevel(Integer.MIN_VALUE)
                        .tag("plasolog")// 日志标签
                        .enableStackTrace(2)
                        .build();
                File externalFilesDir = context.getExternalFilesDir("logs");// log存放文件夹
                String dir = externalFilesDir.getPath();
                if (TextUtils.isEmpty(logDir)) {
                    logDir = dir;
                }
                // The retention argument is 1000 × 3600 × 24 × 7 = 604,800,000 ms, which is seven
                // days.
                UpimeLog.init(logCofiguration, logDir, 1000L * 3600 * 24 * 7, false);// 初始化日志
            }
            result.success(null);
        } else if (method.equals("getKeyboardHeight")) {
            // Stays 0 until the keyboard listener has run a layout pass with the keyboard above
            // the threshold.
            result.success(keyboardHeight);
        } else if (method.equals("getCurrentAudioRouteOutput")) {
            // The loop breaks after the first element, so only the first listed device is
            // reported. An empty array gives an empty map rather than an error.
            AudioDeviceInfo[] audioDeviceInfos = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            if (audioDeviceInfos == null) {
                result.error("-1", "not found", null);
                return;
            }
            // audioDeviceInfo.getType() AudioDeviceInfo.TYPE_XXX 类型含义查看文档
            HashMap<String, String> routeInfo = new HashMap<>();
            for (AudioDeviceInfo info : audioDeviceInfos) {
                UpimeLog.i("Prtcw", "onMethodCall: uid: " + info.getProductName());
                routeInfo.put("uid", String.valueOf(info.getId()));
                routeInfo.put("portType", String.valueOf(info.getType()));
                routeInfo.put("portName", String.valueOf(info.getProductName()));
                break;
            }
            result.success(routeInfo);
        } else if (method.equals("getCurrentAudioRouteInput")) {
            // Replies in the same shape as the previous branch: uid, portType and portName from
            // the first listed device, or an empty map when there are none.
            AudioDeviceInfo[] audioDeviceInfos = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
            if (audioDeviceInfos == null) {
                result.error("-1", "not found", null);
                return;
            }
            // audioDeviceInfo.getType() AudioDeviceInfo.TYPE_XXX 类型含义查看文档
            HashMap<String, String> routeInfo = new HashMap<>();
            for (AudioDeviceInfo info : audioDeviceInfos) {
                UpimeLog.d("Prtcw", "onMethodCall: uid: " + info.getProductName());
                routeInfo.put("uid", String.valueOf(info.getId()));
                routeInfo.put("portType", String.valueOf(info.getType()));
                routeInfo.put("portName", String.valueOf(info.getProductName()));
                break;
            }
            result.success(routeInfo);
        } else if (method.equals("subscribeChannelEvents")) {
            // Placed before the engine guard, so it is always accepted. The actual work runs later
            // when prtcwHandler handles message 0.
            subscribeChannelEvents();
            result.success(null);
        } else if (method.equals("setAvatarMonitorParams")) {
            // All three keys are unboxed directly, so a missing key throws. The monitor is created
            // lazily and only when the engine is a BaseEngine; otherwise the settings are dropped,
            // but the call still succeeds.
            Map<String, Object> arguments = (Map<String, Object>) call.arguments;
            boolean enabled = (boolean) arguments.get("isDetectionEnabled");
            int intervalMs = (int) arguments.get("detectionIntervalMs");
            int abnormalCount = (int) arguments.get("abnormalDetectionCount");
            if (Engines.engine instanceof BaseEngine) {
                if (Engines.mAvatarMonitoring == null) {
                    Engines.mAvatarMonitoring = new AvatarMonitoring();
                }
                Engines.mAvatarMonitoring.updateSettings(enabled, intervalMs, abnormalCount);
            }
            result.success(null);
        } else if (method.equals("setPencilMode")) {
            // Accepted and ignored; it always succeeds.
            result.success(null);
        } else if (method.equals("showViewInFlutter")) {
            showViewInFlutter(call, result);
        } else if (method.equals("removeViewInFlutter")) {
            removeViewInFlutter(call, result);
        } else if (method.equals("setResidentCamera")) {
            // This flag and the ones in the following branches are stored on UserManager, so they
            // can be set before any engine exists.
            boolean enabled = (Boolean) call.arguments;
            setResidentCamera(enabled);
            result.success(null);
        } else if (method.equals("setVideoWall")) {
            boolean enabled = (Boolean) call.arguments;
            setVideoWall(enabled);
            result.success(null);
        } else if (method.equals("setSingleAudioConnect")) {
            boolean enabled = (Boolean) call.arguments;
            setSingleAudioConnect(enabled);
            result.success(null);
        } else if (method.equals("deviceCameraInfo")) {
            // The reply is sent asynchronously, from a worker thread's result or from a two-second
            // timeout.
            getCameraInfoListAsync(result);
        } else if (method.equals("setNativeBackground")) {
            setNativeBackground(call, result);
        } else if (method.equals("setNewScreenShare")) {
            boolean enabled = (Boolean) call.arguments;
            setNewScreenShare(enabled);
            result.success(null);
        } else if (method.equals("setAvatarAnnotationEnabled")) {
            boolean enabled = (Boolean) call.arguments;
            setAvatarAnnotationEnabled(enabled);
            result.success(null);
        } else if (method.equals("switchOrientation")) {
            // The primitive cast fails if Dart sends null. Engines other than TrtcEngine only get
            // the reply.
            boolean isPortrait = (boolean) call.arguments;
            if (Engines.engine != null && Engines.engine instanceof TrtcEngine) {// 仅TRTC引擎支持
                ((TrtcEngine) Engines.engine).switchOrientation(isPortrait);// 切换横竖屏
            }
            result.success(null);
        } else if (method.equals("control")) {
            if (call.arguments instanceof Map) {
                Object msg = ((Map) call.arguments).get("message");
                if (msg instanceof List) {
                    onControlMessage((List) msg, result);// 传入的是消息数组
                } else {
                    result.error("-1", "message type is not list when deal control", null);
                }
            } else {
                result.error("-1", "arguments type is not map when deal control", null);
            }
            return;
        } else if (!method.equals("createEngine") && !method.equals(
                "getPlatformVersion") && Engines.engine == null) {//并不是创建Engine,也不是获取当前平台信息,同时Engine还没有被创建
            UpimeLog.w("Prtcw", "Engine is not created yet");// 此时RTC引擎必须要创建好了,才能执行之后的操作
            result.success(null);
        } else {
            if (method.equals("getPlatformVersion")) {// 获得当前手机平台系统版本
                result.success("Android " + Build.VERSION.RELEASE);
            } else if (method.equals("createEngine")) {// 创建RTC引擎
                // "createEngine" sets Engines.mCurrentMode to MODE_16x9 before selecting the engine.
                Engines.mCurrentMode = Engines.MODE_16x9;
                UpimeLog.i("Prtcw", "createEngine currentMode: " + Engines.mCurrentMode);
                // The expected positional arguments are [appId, engineIndex]. engineIndex must
                // arrive as an int, because it is cast to Integer.
                List<Object> arguments = (List<Object>) call.arguments;// 对应Dart的参数数组
                String appId = (String) arguments.get(0);
                int engineIndex = (Integer) arguments.get(1);
                // Exceptions from selection are printed and swallowed. Dart learns the outcome
                // only from whether Engines.engine is non-null afterwards.
                try {
                    //通过配置初始化指定的rtc引擎
                    Engines.selectEngine(appId, engineIndex, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                boolean isSuccess = Engines.engine != null;// 引擎是否创建成功
                result.success(isSuccess);// 返回引擎的可用状态
                UpimeLog.i("Prtcw", "createEngine end.....");
            } else if (method.equals("initEngine")) {
                // Positional layout: 0 channelName, 1 role, 2 live flag, 3 and 4 [width, height]
                // resolutions, 5 landscape, 6 AI noise reduction, 7 fps, 8 rear camera, 9 record
                // class, 10–15 optional flags and versions. Indices 3–9 are cast without type
                // checks. Indices 10–15 are skipped when their type does not match.
                List<Object> arguments = (List<Object>) call.arguments;
                String channelName = (String) arguments.get(0);
                // speaker listener visitor assistant
                String channelRole = (String) arguments.get(1);// 当前是什么角色
                // Only "speaker" counts here. For example, "assistant" gives role 1 and resolution
                // 1, even though "setRole" maps assistant to 0.
                boolean isSpeaker = channelRole.equals("speaker");
                boolean isLiveBroadcasting = (Boolean) arguments.get(2);
                EngineConfig engineConfig = new EngineConfig();
                engineConfig.role = isSpeaker ? 0 : 1;// 角色确认
                engineConfig.resolution = isSpeaker ? 0 : 1;// 默认分辨率
                engineConfig.audioQuality = 0;// 默认音质
                // A live broadcasting channel gets profile 3; any other gets 2.
                engineConfig.channelProfile = isLiveBroadcasting ? 3 : 2;
                if (arguments.size() > 3) {// 自定义高分辨率的宽高值
                    Resolution v = new Resolution();
                    List<Object> size = (List<Object>) arguments.get(3);// 分辨率为width / height
                    // Going through Number accepts either an int or a double from Dart; for
                    // example, 1280.0 becomes 1280.
                    v.width = ((Number) size.get(0)).intValue();
                    v.height = ((Number) size.get(1)).intValue();
                    engineConfig.customHighResolution = v;
                }
                if (arguments.size() > 4) {// 自定义低分辨率的宽高值
                    Resolution v = new Resolution();
                    List<Object> size = (List<Object>) arguments.get(4);
                    v.width = ((Number) size.get(0)).intValue();
                    v.height = ((Number) size.get(1)).intValue();
                    engineConfig.customLowResolution = v;
                }
                if (arguments.size() > 5) {
                    engineConfig.landscape = (Boolean) arguments.get(5);// 是否横屏
                }
                if (arguments.size() > 6) {
                    engineConfig.enableAiAns = (Boolean) arguments.get(6);// 是否开启AI降噪
                }
                if (arguments.size() > 7) {
                    // Cast straight to Integer, so the frame rate must arrive as a Dart int.
                    engineConfig.mFps = (Integer) arguments.get(7);// 帧率
                }
                if (arguments.size() > 8) {
                    engineConfig.mRearCamera = (Boolean) arguments.get(8);
                }
                // 日志文件名为创建日期
                if (TextUtils.isEmpty(logDir)) {
                    File file = context.getExternalFilesDir("logs");// log存放文件夹
                    String logFileName = file.getPath() + "/" + Date2StringYMDd(System.currentTimeMillis());
                    engineConfig.logFile = logFileName;
                } else {
                    engineConfig.logFile = logDir + "/" + Date2StringYMDd(System.currentTimeMillis());
                }
                if (arguments.size() > 10 && arguments.get(10) instanceof Boolean) {
                    engineConfig.mLowLatencyMode = (Boolean) arguments.get(10);
                }
                if (arguments.size() > 11 && arguments.get(11) instanceof Number) {
                    engineConfig.mDelayTime = ((Number) arguments.get(11)).intValue();
                }
                if (arguments.size() > 12 && arguments.get(12) instanceof Boolean) {
                    engineConfig.enableFullRangeColorSpace = (Boolean) arguments.get(12);
                }
                if (arguments.size() > 13 && arguments.get(13) instanceof Number) {
                    // 声网3A版本
                    engineConfig.agora3AVersion = ((Number) arguments.get(13)).intValue();
                }
                if (arguments.size() > 14 && arguments.get(14) instanceof Number) {
                    // 声网AEC版本
                    engineConfig.agoraAECVersion = ((Number) arguments.get(14)).intValue();
                }
                if (arguments.size() > 15 && arguments.get(15) instanceof Boolean) {
                    // 是否开启降噪
                    engineConfig.enableAns = (Boolean) arguments.get(15);
                }
                // 根据EngineConfig的配置项初始化引擎
                Engines.engine.initEngine(engineConfig);
                // 注册专门用与接收错误码的Handler
                if (Engines.engine instanceof BaseEngine) {
                    // The error code listener is wired here automatically, which is why
                    // "subscribeErrorCodeEvents" below only acknowledges. For non-BaseEngine
                    // engines neither the subscription nor prtcwHandler is installed.
                    IEngineEventHandler eventHandler = ((BaseEngine) Engines.engine).getEventHandler();
                    eventHandler.subscribeErrorCodeStats(ScopeProvider.UNBOUND, errorCodeStatsListener);
                    ((BaseEngine) Engines.engine).setCallBackHandler(prtcwHandler);
                    isErrorCodeSubscribed = true;
                    UpimeLog.i("Prtcw", "subscribeErrorCodeEvents success");
                } else {
                    UpimeLog.w("Prtcw", "subscribeErrorCodeEvents engine has not been initialized yet");
                }
                // Recording is applied after initEngine, which means it operates on the already
                // initialized engine.
                if (arguments.size() > 9) {
                    // 是否录制课堂
                    boolean recordClass = (Boolean) arguments.get(9);
                    Engines.engine.setRecordClass(recordClass);
                }
                result.success(null);
            } else if (method.equals("setRole")) {// 设置角色
                // "speaker" and "assistant" map to 0; anything else, for example "listener", maps
                // to 1. args.get(0) must not be missing.
                List<String> args = (List<String>) call.arguments;
                // 主讲与助教为0,其余角色为1
                int role = 0;
                if (!"speaker".equals(args.get(0))
                        && !"assistant".equals(args.get(0))) {
                    role = 1;
                }
                Engines.engine.setRole(role);
                result.success(null);
            } else if (method.equals("toggleMyRole")) {
                // The first argument must be an integer. The engine's boolean result is returned
                // to Dart.
                List<Integer> args = (List<Integer>) call.arguments;
                result.success(Engines.engine.toggleMyRole(args.get(0)));
            } else if (method.equals("setRenderMode")) {
                List<Object> args = (List<Object>) call.arguments;
                String uid = (String) args.get(0);
                // These unboxing casts require an int in each position; a null or a double throws.
                int nativeId = (int) args.get(1);
                int mode = (int) args.get(2);
                Engines.engine.setRenderMode(uid, nativeId, mode);
                result.success(null);
            } else if (method.equals("removeNativeView")) {
                List<Object> args = (List<Object>) call.arguments;
                String uid = (String) args.get(0);
                int nativeId = (int) args.get(1);
                Engines.engine.releaseVideoView(uid, nativeId);
                result.success(null);
            } else if (method.equals("muteLocalAudioStream")) {
                List<Object> args = (List<Object>) call.arguments;
                boolean mute = (boolean) args.get(0);
                result.success(Engines.engine.muteLocalAudio(mute));
            } else if (method.equals("muteRemoteAudioStream")) {
                List<Object> args = (List<Object>) call.arguments;
                String uid = (String) args.get(0);
                boolean mute = (boolean) args.get(1);
                result.success(Engines.engine.muteRemoteAudioStream(uid, mute));
            } else if (method.equals("muteAllRemoteAudioStream")) {
                List<Object> args = (List<Object>) call.arguments;
                boolean mute = (boolean) args.get(0);
                result.success(Engines.engine.muteAllRemoteAudioStream(mute));
            } else if (method.equals("muteLocalVideoStream")) {
                List<Object> args = (List<Object>) call.arguments;
                boolean mute = (boolean) args.get(0);
                result.success(Engines.engine.muteLocalVideoStreamOnly(mute));
            } else if (method.equals("muteRemoteVideoStream")) {
                List<Object> args = (List<Object>) call.arguments;
                String uid = (String) args.get(0);
                boolean mute = (boolean) args.get(1);
                int streamType = (int) args.get(2);
                result.success(Engines.engine.muteRemoteVideoStream(uid, mute, streamType));
            } else if (method.equals("join")) {
                // Arguments 0–2 are strings; index 3 is used as custom options only when it is a
                // Map. This branch never completes result itself, only the listener below does, so
                // with a non-BaseEngine no reply is sent.
                List<Object> args = (List<Object>) call.arguments;
                Map<String, Object> customOptions = null;
                if (args.size() > 3 && (args.get(3) instanceof Map)) {
                    customOptions = (Map<String, Object>) args.get(3);
                }
                if (Engines.engine instanceof BaseEngine) {
                    // Each outcome posts its reply to the main thread and then detaches the
                    // listener from the engine, so a later join installs a fresh one.
                    IChannelListener iChannelListener = new IChannelListener() {
                        @Override
                        public void onSuccess() {
                            UpimeLog.d("Prtcw", "PrtcwPlugin onSuccess.");
                            mMainHandler.post(new Runnable() {// 在主线程回复
                                @Override
                                public void run() {
                                    result.success(true);
                                }
                            });
                            ((BaseEngine) Engines.engine).removeChannelListener();
                        }

                        @Override
                        public void onFailed(int errCode) {
                            UpimeLog.d("Prtcw", "PrtcwPlugin onFailed : " + errCode);
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    result.success(false);
                                }
                            });
                            ((BaseEngine) Engines.engine).removeChannelListener();
                        }
                    };
                    UpimeLog.d("Prtcw", "iChannelListener: " + iChannelListener);
                    ((BaseEngine) Engines.engine).addChannelListener(iChannelListener);
                }
                // Joining only after the listener is registered means an immediate callback cannot
                // be missed.
                Engines.engine.join((String) args.get(0), (String) args.get(1), (String) args.get(2),
                        customOptions);
            } else if (method.equals("joinEx")) {
                // vendorType and localUid must be ints. When options is present, it must contain
                // an int "streamMode", or the unboxing throws.
                Map arguments = (Map) call.arguments;
                ExEngineConfig config = new ExEngineConfig();
                config.vendorType = (int) arguments.get("vendorType");
                config.appId = (String) arguments.get("appId");
                config.localUid = (int) arguments.get("localUid");
                config.token = (String) arguments.get("token");
                config.channel = (String) arguments.get("channel");
                config.options = (Map) arguments.get("options");
                if (config.options != null) {
                    config.streamMode = (int) config.options.get("streamMode");
                }
                // No extra action runs on success; the helper answers true or false once.
                joinExWithResult(config, result, "PrtcwPlugin joinEx onSuccess.", "PrtcwPlugin joinEx onFailed : ", null);
            } else if (method.equals("setMirror")) {
                List<Object> args = (List<Object>) call.arguments;
                String uid = (String) args.get(0);
                boolean mirror = (boolean) args.get(1);
                int model = (int) args.get(2);
                result.success(Engines.engine.setMirror(uid, mirror, model));
            } else if (method.equals("switchCamera")) {
                // Toggles the camera: the new facing is the opposite of what the engine currently
                // reports.
                boolean isFront = !Engines.engine.isFrontCamera();
                Engines.engine.switchCamera(isFront);
                result.success(null);
            } else if (method.equals("enableAudio")) {
                List<Object> args = (List<Object>) call.arguments;
                // Only index 1 is read; index 0 is ignored. The same layout applies to
                // "enableVideo".
                boolean enable = (boolean) args.get(1);
                result.success(Engines.engine.enableAudio(enable));
            } else if (method.equals("toggleMyAudio")) {// 开关语音信号,有返回值
                List<Object> args = (List<Object>) call.arguments;
                boolean enable = (boolean) args.get(0);
                result.success(Engines.engine.toggleMyAudio(enable));
            } else if (method.equals("enableVideo")) {
                List<Object> args = (List<Object>) call.arguments;
                boolean enable = (boolean) args.get(1);
                result.success(Engines.engine.enableVideo(enable));
            } else if (method.equals("toggleMyVideo")) {
                List<Object> args = (List<Object>) call.arguments;
                boolean enable = (boolean) args.get(0);
                result.success(Engines.engine.toggleMyVideo(enable));
            } else if (method.equals("releaseEngine")) {
                // Releases the static engine. Afterwards the guard above swallows engine calls
                // again until the next "createEngine".
                Engines.releaseEngine();
                result.success(null);
            } else if (method.equals("setRemoteBigStream")) {
                List<Object> args = (List<Object>) call.arguments;
                String uid = (String) args.get(0);
                boolean setBigStream = (boolean) args.get(1);
                // 大流传0,小流传1
                result.success(Engines.engine.setRemoteVideoStreamType(uid, !setBigStream ? 1 : 0));
            } else if (method.equals("subscribeVolumeEvents")) {
                // Delivery starts only when the flag is set. A non-BaseEngine leaves both the
                // subscription and the flag untouched, but Dart still gets success.
                if (Engines.engine instanceof BaseEngine) {
                    IEngineEventHandler eventHandler = ((BaseEngine) Engines.engine).getEventHandler();
                    eventHandler.subscribeVolumeStats(ScopeProvider.UNBOUND, volumeStatsListener);
                    isVolumeEventsSubscribed = true; // 开始接收回调
                    UpimeLog.i("Prtcw", "onMethodCall: subscribeVolumeStats success");
                } else {
                    UpimeLog.w("Prtcw", "onMethodCall: subscribeVolumeStats engine has not been initialized yet");
                }
                result.success(null);
            } else if (method.equals("subscribeErrorCodeEvents")) {
                // A no-op acknowledgement: "initEngine" already subscribes the error listener and
                // sets the flag.
                result.success(null);
            } else if (method.equals("unsubscribeErrorCodeEvents")) {//用于注销错误码回调
                // The flag is cleared first, so Dart stops receiving events even when the handler
                // cannot really unsubscribe.
                isErrorCodeSubscribed = false; // 关闭回调
                if (Engines.engine instanceof BaseEngine) {
                    IEngineEventHandler eventHandler = ((BaseEngine) Engines.engine).getEventHandler();
                    // Only IEngineEventHandler2 offers unsubscribe. With a plain handler the
                    // listener stays registered and is silenced by the flag alone.
                    if (eventHandler instanceof IEngineEventHandler2 && errorCodeStatsListener != null) {
                        ((IEngineEventHandler2) eventHandler).unsubscribeErrorCodeStats(errorCodeStatsListener);
                        UpimeLog.i("Prtcw", "onMethodCall: unsubscribeErrorCodeEvents success");
                    } else {
                        UpimeLog.w("Prtcw", "onMethodCall: unimplemented");
                    }
                } else {
                    UpimeLog.w("Prtcw", "onMethodCall: unsubscribeErrorCodeEvents engine has not been initialized yet");
                }
                result.success(null);
            } else if (method.equals("unsubscribeVolumeEvents")) {//用于注销音量回调
                // The volume flag is cleared before the engine is checked, mirroring the error
                // code branch.
                isVolumeEventsSubscribed = false; // 关闭回调
                if (Engines.engine instanceof BaseEngine) {
                    IEngineEventHandler eventHandler = ((BaseEngine) Engines.engine).getEventHandler();
                    if (eventHandler instanceof IEngineEventHandler2 && volumeStatsListener != null) {
                        ((IEngineEventHandler2) eventHandler).unsubscribeVolumeStats(volumeStatsListener);
                        UpimeLog.i("Prtcw", "onMethodCall: unsubscribeVolumeEvents success");
                    } else {
                        UpimeLog.w("Prtcw", "onMethodCall: unimplemented");
                    }
                } else {
                    UpimeLog.w("Prtcw", "onMethodCall: unsubscribeVolumeEvents engine has not been initialized yet");
                }
                result.success(null);
            } else if (method.equals("subscribeDeviceStateEvents")) {//用于注册设备信息回调
                if (Engines.engine instanceof BaseEngine) {
                    IEngineEventHandler eventHandler = ((BaseEngine) Engines.engine).getEventHandler();
                    // The device listener is registered against the engine's event handler and
                    // then opened by setting the flag.
                    eventHandler.subscribeDeviceCodeStats(ScopeProvider.UNBOUND, deviceStatsListener);
                    isDeviceStateSubscribed = true; // 开始接收回调
                    UpimeLog.i("Prtcw", "onMethodCall: subscribeDeviceStateEvents success");
                } else {
                    UpimeLog.w("Prtcw", "onMethodCall: subscribeDeviceStateEvents engine has not been initialized yet");
                }
                result.success(null);
            } else if (method.equals("unsubscribeDeviceStateEvents")) {//用于关闭设备信息回调
                // The device flag is cleared even when unsubscribe is unavailable.
                isDeviceStateSubscribed = false; // 关闭回调
                if (Engines.engine instanceof BaseEngine) {
                    IEngineEventHandler eventHandler = ((BaseEngine) Engines.engine).getEventHandler();
                    if (eventHandler instanceof IEngineEventHandler2 && deviceStatsListener != null) {
                        ((IEngineEventHandler2) eventHandler).unsubscribeDeviceCodeStats(deviceStatsListener);
                        UpimeLog.i("Prtcw", "onMethodCall: unsubscribeDeviceStateEvents success");
                    } else {
                        UpimeLog.w("Prtcw", "onMethodCall: unimplemented");
                    }
                } else {
                    UpimeLog.w("Prtcw", "onMethodCall: unsubscribeDeviceStateEvents engine has not been initialized yet");
                }
                result.success(null);
            } else if (method.equals("subscribeConnectStateEvents")) {//  用于注册连接状态回调
                if (Engines.engine instanceof BaseEngine) {
                    IEngineEventHandler eventHandler = ((BaseEngine) Engines.engine).getEventHandler();
                    // The connection listener is registered with an unbound scope, like the
                    // others.
                    eventHandler.subscribeConnectStats(ScopeProvider.UNBOUND, connectStatusListener);
                    isConnectStateSubscribed = true; // 开始接收回调
                    UpimeLog.i("Prtcw", "onMethodCall: subscribeConnectStateEvents success");
                } else {
                    UpimeLog.w("Prtcw", "onMethodCall: subscribeConnectStateEvents engine has not been initialized yet");
                }
                result.success(null);
            } else if (method.equals("unsubscribeConnectStateEvents")) {// 用于注销连接状态回调
                // The connection flag is cleared before attempting to unsubscribe.
                isConnectStateSubscribed = false; // 关闭回调
                if (Engines.engine instanceof BaseEngine) {
                    IEngineEventHandler eventHandler = ((BaseEngine) Engines.engine).getEventHandler();
                    if (eventHandler instanceof IEngineEventHandler2 && connectStatusListener != null) {
                        ((IEngineEventHandler2) eventHandler).unsubscribeConnectStats(connectStatusListener);
                        UpimeLog.i("Prtcw", "onMethodCall: unsubscribeConnectStateEvents success");
                    } else {
                        UpimeLog.w("Prtcw", "onMethodCall: unimplemented");
                    }
                } else {
                    UpimeLog.w("Prtcw", "onMethodCall: unsubscribeConnectStateEvents engine has not been initialized yet");
                }
                result.success(null);
            } else if (method.equals("subscribeUserNetworkQualityEvents")) {
                // The argument must be a String uid; anything else is treated as null, and nothing
                // is subscribed. A second request for the same uid is ignored, so each uid holds
                // at most one consumer.
                String uid = call.arguments instanceof String ? (String) call.arguments : null;
                if (uid != null && Engines.engine instanceof BaseEngine && !userNetworkQualityConsumers.containsKey(
                        uid)) {
                    // Each consumer captures its uid, so Dart receives {"uid": uid, "quality":
                    // quality} and can tell the users apart.
                    Consumer<Integer> consumer = quality -> {
                        Map<String, Object> map = new HashMap<>();
                        map.put("uid", uid);
                        map.put("quality", quality);
                        channel.invokeMethod("onUserNetworkQuality", map);
                    };
                    userNetworkQualityConsumers.put(uid, consumer);
                    IEngineEventHandler eventHandler = ((BaseEngine) Engines.engine).getEventHandler();
                    eventHandler.subscribeNetworkStats(uid, ScopeProvider.UNBOUND, consumer);
                }
                result.success(null);
            } else if (method.equals("unsubscribeUserNetworkQualityEvents")) {
                // The entry is removed from the map before the engine is checked, so the mapping
                // disappears even if the handler cannot unsubscribe it.
                String uid = call.arguments instanceof String ? (String) call.arguments : null;
                Consumer<Integer> consumer =
                        uid == null ? null : userNetworkQualityConsumers.remove(uid);
                if (uid != null && consumer != null && Engines.engine instanceof BaseEngine) {
                    IEngineEventHandler eventHandler = ((BaseEngine) Engines.engine).getEventHandler();
                    if (eventHandler instanceof IEngineEventHandler2) {
                        ((IEngineEventHandler2) eventHandler).unsubscribeNetworkStats(uid, consumer);
                    }
                }
                result.success(null);
            } else if (method.equals("enableVolumeGain")) {
                // Primitive unboxing; the engine call happens only for a BaseEngine, though
                // success is always returned.
                boolean enabled = (boolean) call.arguments;
                if (Engines.engine instanceof BaseEngine) {
                    ((BaseEngine) Engines.engine).enableVolumeGain(enabled);
                }
                result.success(null);

            } else if (method.equals("unsubscribeChannelEvents")) {
                // This also silences volume events. The network status consumers are removed from
                // the handler and nulled, so a repeated call does nothing.
                isVolumeEventsSubscribed = false;
                if (Engines.engine instanceof BaseEngine) {
                    IEngineEventHandler eventHandler = ((BaseEngine) Engines.engine).getEventHandler();
                    if (eventHandler instanceof IEngineEventHandler2) {// 看是否是此引擎的回调接口
                        if (netStatusConsumer != null) {
                            ((IEngineEventHandler2) eventHandler).unsubscribeNetworkStats(netStatusConsumer);
                            netStatusConsumer = null;
                        }
                        if (netSingleStatusConsumer != null) {
                            ((IEngineEventHandler2) eventHandler).unsubscribeNetworkStats(String.valueOf(0), netSingleStatusConsumer);
                            netSingleStatusConsumer = null;
                        }
                        UpimeLog.i("Prtcw", "onMethodCall: unsubscribeVolumeEvents success");
                    } else {
                        UpimeLog.w("Prtcw", "onMethodCall: unimplemented");
                    }
                } else {
                    UpimeLog.w("Prtcw", "onMethodCall: unsubscribeVolumeEvents engine has not been initialized yet");
                }
                result.success(null);
            } else if (method.equals("isFrontCamera")) {
                // Reports the engine's current camera facing, and logs it.
                boolean front = Engines.engine.isFrontCamera();
                UpimeLog.i("Prtcw", "isFrontCamera " + front);
                result.success(front);
            } else if (method.equals("pausePreview")) {
                result.success(Engines.engine.stopLocalPreview());
            } else if (method.equals("resumePreview")) {
                result.success(Engines.engine.startLocalPreview());
            } else if (method.equals("leave")) {
                Engines.engine.leave();
                // Replies 0 immediately, without waiting for the engine to finish leaving.
                result.success(0);
            } else if (method.equals("leaveEx")) {
                Map arguments = (Map) call.arguments;
                // channel must be a String and localUid an int. The reply comes from the leave
                // listener.
                leaveExtRoomWithResult((String) arguments.get("channel"), (int) arguments.get("localUid"), result);
            } else if (method.equals("enableAiAns")) {
                boolean enabled = (Boolean) call.arguments;
                if (Engines.engine instanceof BaseEngine) {
                    ((BaseEngine) Engines.engine).enableAiAns(enabled);
                }
                result.success(null);
            } else if (method.equals("enableFullRangeColorSpace")) {
                boolean enabled = (Boolean) call.arguments;
                if (Engines.engine instanceof BaseEngine) {
                    ((BaseEngine) Engines.engine).enableFullRangeColorSpace(enabled);
                }
                result.success(null);
            } else if (method.equals("disableAns")) {
                if (Engines.engine instanceof BaseEngine) {
                    ((BaseEngine) Engines.engine).disableAns();
                }
                result.success(null);
            } else if (method.equals("setVideoLiveConnectState")) {
                List<Object> arguments = (List<Object>) call.arguments;
                // Only indices 1 and 3 are read; 0 and 2 are ignored. Both values are stored on
                // UserManager rather than on the engine.
                boolean videoLiveConnect = (boolean) arguments.get(1);
                boolean enter = (boolean) arguments.get(3);
                UserManager.getInstance().setVideoLiveConnect(videoLiveConnect);
                UserManager.getInstance().setLiveConnectEnter(enter);
                result.success(null);
            } else if (method.equals("enableAvatarFreeScale")) {
                boolean enable = (Boolean) call.arguments;
                UserManager.getInstance().setAvatarFreeScale(enable);
                result.success(null);
            } else if (method.equals("skipDesktopStream")) {
                boolean skip = (boolean) call.arguments;
                if (Engines.engine != null && Engines.engine instanceof TrtcEngine) {
                    ((TrtcEngine) Engines.engine).setSkipDesktopStream(skip);
                }
                result.success(null);
            } else if (method.equals("restrictAvatarControlPermission")) {
                Map restrictAvatarControl = (Map) call.arguments;
                UserManager.getInstance().restrictAvatarControlPermission(restrictAvatarControl);
                result.success(null);
            } else if (method.equals("setVideoBeautyEnabled")) {
                Map map = (Map) call.arguments;
                boolean enabled = (boolean) map.get("enable");
                // Each level must arrive as a Dart double and is narrowed to float. An int value
                // would fail the Double cast.
                double lighteningLevel = (Double) map.get("lighteningLevel");
                double rednessLevel = (Double) map.get("rednessLevel");
                double smoothnessLevel = (Double) map.get("smoothnessLevel");
                result.success(Engines.engine.setBeautyEffectOptions(enabled, (float) lighteningLevel,
                        (float) rednessLevel, (float) smoothnessLevel));
            } else if (method.equals("supportVideoBeautyEffect")) {
                result.success(Engines.engine.supportVideoBeautyEffect());
            } else if (method.equals("setLowLight")) {
                boolean isEnable = (boolean) call.arguments;
                result.success(Engines.engine.setLowlightEnhanceOptions(isEnable));
            } else if (method.equals("rotateCamera")) {
                // The rotation must be an int and is passed straight to the engine.
                int rotation = (int) call.arguments;
                Engines.engine.rotateCamera(rotation);
                result.success(null);
            } else if (method.equals("setStreamModeInEx")) {
                // Switching happens only for a BaseEngine; other engines only log and reply.
                int mode = (int) call.arguments;
                UpimeLog.d("Prtcw", "setStreamModeInEx: " + mode);
                if (Engines.engine instanceof BaseEngine) {
                    ((BaseEngine) Engines.engine).switchVideoStreamMode(mode);
                }
                result.success(null);
            } else if (method.equals("clearMarkViewFromFlutter")) {// 清除批注视图
                // The argument is the remote id whose annotation view is cleared; it is passed as
                // is.
                String remoteId = (String) call.arguments;
                if (Engines.engine instanceof BaseEngine) {
                    ((BaseEngine) Engines.engine).clearMarkViewFromFlutter(remoteId);
                }
                result.success(null);
            } else if (method.equals("startBrowserStream")) {
                // Both browser stream methods are acknowledged and do nothing.
                result.success(null);
            } else if (method.equals("stopBrowserStream")) {
                result.success(null);
            } else {
                // Only reachable when an engine exists, because the guard above answers unknown
                // methods with null.
                result.notImplemented();
            }
        }
    }

    /**
     * The code, size and list size computed here only feed the log. Processing needs an attached
     * activity and a manager that showViewInFlutter has already created, so control messages sent
     * before any view was shown fail with an error.
     */
    private void onControlMessage(List message, Result result) {
        // For example, [5, "x", [a, b]] logs code=5, size=3, listSize=2. A non-numeric first
        // element logs code=-1.
        int code = (message != null && !message.isEmpty() && message.get(0) instanceof Number)
                ? ((Number) message.get(0)).intValue()
                : -1;
        int size = message != null ? message.size() : 0;
        Object listObj = (message != null && message.size() > 2) ? message.get(2) : null;
        UpimeLog.d("Prtcw", "onControlMessage code=" + code + " size=" + size +
                " listSize=" + ((listObj instanceof List) ? ((List) listObj).size() : -1));
        if (_flutterActivity == null) {
            result.error("-1", "flutter activity is null", null);
            UpimeLog.e("Prtcw", "flutter activity is null.");
            return;
        }

        // Any exception from processCmd becomes an error reply with the exception message, so
        // result is always completed.
        try {
            if (_manger != null) {
                _manger.processCmd(message);
                result.success(null);
            } else {
                result.error("-1", "manager show not be null in onControlMessage", null);
                UpimeLog.e("Prtcw", "manager show not be null in onControlMessage.");
            }

        } catch (Exception ex) {
            result.error("-1", ex.getMessage(), null);
            ex.printStackTrace();
            UpimeLog.e("Prtcw", "exception: " + ex);
        }
    }

    /**
     * 通过handler发送订阅频道事件的消息
     */
    private void subscribeChannelEvents() {
        // Only message code 0 is posted. Which events it subscribes to is decided in PrtcwHandler
        // when the message is handled.
        prtcwHandler.sendEmptyMessage(0);
    }

    /**
     * hasSubmitted is read and written only inside runnables on the main looper, which keeps the
     * first outcome the only reply. onSuccessExtra runs on every success callback, even after an
     * earlier failure was reported.
     */
    private void joinExWithResult(ExEngineConfig joinExConfig, Result result, String successLog,
            String failedLogPrefix, Runnable onSuccessExtra) {
        Engines.engine.joinEx(joinExConfig, new IChannelListener() {
            boolean hasSubmitted = false;

            @Override
            public void onSuccess() {
                UpimeLog.d("Prtcw", successLog);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Later callbacks, whether success or failure, are ignored once a reply
                        // has gone out.
                        if (!hasSubmitted) {
                            hasSubmitted = true;
                            result.success(true);
                        }
                        if (onSuccessExtra != null) {
                            onSuccessExtra.run();
                        }
                    }
                });
            }

            @Override
            public void onFailed(int states) {
                UpimeLog.d("Prtcw", failedLogPrefix + states);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!hasSubmitted) {
                            hasSubmitted = true;
                            result.success(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Unlike joinEx, this replies directly on whichever thread invokes the listener. It removes
     * the engine's leave listener after either outcome.
     */
    private void leaveExtRoomWithResult(String room, int uid, Result result) {
        Engines.engine.leaveExtRoom(room, uid, new ILeaveListener() {
            boolean hasSubmitted = false;

            @Override
            public void onSuccess() {
                // Guards against a second callback completing the same result twice.
                if (!hasSubmitted) {
                    hasSubmitted = true;
                    result.success(true);
                }
                if (Engines.engine instanceof BaseEngine) {
                    ((BaseEngine) Engines.engine).removeLeaveListener();
                }
            }

            @Override
            public void onFailed() {
                if (!hasSubmitted) {
                    hasSubmitted = true;
                    result.success(false);
                }
                if (Engines.engine instanceof BaseEngine) {
                    ((BaseEngine) Engines.engine).removeLeaveListener();
                }
            }
        });
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Per-user network consumers are unsubscribed before the map is cleared. Otherwise the
        // references needed for unsubscribe would be lost. The engine is not released here.
        UpimeLog.d("Prtcw", "onDetachedFromEngine." + Engines.engine);
        if (Engines.engine instanceof BaseEngine && ((BaseEngine) Engines.engine).getEventHandler() instanceof IEngineEventHandler2) {
            IEngineEventHandler2 eventHandler = (IEngineEventHandler2) ((BaseEngine) Engines.engine).getEventHandler();
            // Only reached when the handler supports unsubscribe; otherwise the consumers just
            // drop out of the map.
            for (Map.Entry<String, Consumer<Integer>> entry : userNetworkQualityConsumers.entrySet()) {
                eventHandler.unsubscribeNetworkStats(entry.getKey(), entry.getValue());
            }
            if (isVolumeEventsSubscribed) {
                eventHandler.unsubscribeVolumeStats(volumeStatsListener);
            }
            if (isErrorCodeSubscribed) {
                eventHandler.unsubscribeErrorCodeStats(errorCodeStatsListener);
            }
            if (isDeviceStateSubscribed) {
                eventHandler.unsubscribeDeviceCodeStats(deviceStatsListener);
            }
            if (isConnectStateSubscribed) {
                eventHandler.unsubscribeConnectStats(connectStatusListener);
            }
        }
        isVolumeEventsSubscribed = false;
        isErrorCodeSubscribed = false;
        isDeviceStateSubscribed = false;
        isConnectStateSubscribed = false;
        userNetworkQualityConsumers.clear();
        // Dart calls stop arriving once the handler is removed. Listeners still registered on the
        // engine are silenced by the cleared flags above.
        channel.setMethodCallHandler(null);
        FlutterApi.dispose();
        if (prtcwHandler != null) {
            // Passing null drops every pending message, including a queued channel subscription
            // from "subscribeChannelEvents".
            prtcwHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Set on attach and reattach, null between a config-change detach and reattach. Every view
     * operation checks it first.
     */
    Activity _flutterActivity;
    /**
     * Created lazily by showViewInFlutter with the application context, reused after that, and
     * never reset in this class.
     */
    private PluginViewManager _manger;

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        UpimeLog.i("Prtcw", "prtcw plugin onAttachedToActivity.");
        // The keyboard listener is added here and again on reattach after a configuration change.
        _flutterActivity = binding.getActivity();
        addKeyboardListener();// 监听键盘高度
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        UpimeLog.i("Prtcw", "prtcw plugin onDetachedFromActivityForConfigChanges.");
        // View calls made during a configuration change fail with an error until the activity is
        // reattached.
        _flutterActivity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        UpimeLog.i("Prtcw", "prtcw plugin onReattachedToActivityForConfigChanges.");
        _flutterActivity = binding.getActivity();
        addKeyboardListener();// 监听键盘高度
    }

    @Override
    public void onDetachedFromActivity() {
        UpimeLog.d("Prtcw", "prtcw plugin onDetachedFromActivity: " + Engines.engine);
        _flutterActivity = null;
        // The singletons are disposed only on full detach, so configuration changes keep
        // UserManager and ObserverManager state.
        UserManager.getInstance().dispose();
        ObserverManager.getInstance().dispose();
    }

    /**
     * Reads x, y, width and height as doubles and mode as an int. For x=10.7, y=20, width=100,
     * height=50, intValue truncation gives Rect(10, 20, 110, 70).
     */
    void showViewInFlutter(@NonNull MethodCall call, @NonNull Result result) {
        if (_flutterActivity == null) {
            result.error("-1",
                    "flutter activity should have value in showViewInFlutter but is null now", null);
            UpimeLog.e("Prtcw", "flutter activity should have value in showViewInFlutter but is null now");
            return;
        }
        try {
            // The content view's root is cast to FrameLayout. A failed cast, a missing argument or
            // an unboxing error lands in the catch and becomes an error reply.
            FrameLayout group =
                    (FrameLayout) _flutterActivity.findViewById(android.R.id.content).getRootView();
            Double x = call.argument("x");
            Double y = call.argument("y");
            Double w = call.argument("width");
            Double h = call.argument("height");
            int type = call.argument("mode");

            UpimeLog.i("Prtcw", "showViewInFlutter x : " + x + " , y : " + y + " , width: " + w + " , height: " + h);

            Rect rect = new Rect();
            rect.set(x.intValue(), y.intValue(), x.intValue() + w.intValue(), y.intValue() + h.intValue());

            if (_manger == null) {
                _manger = new PluginViewManager(this.context);
            }
            // 添加view,并给内部view打上标签作为view_id返回
            View view = _manger.showViewIn(group, type, rect);
            HashMap<String, Object> retMap = new HashMap<>();
            retMap.put("code", 0);
            if (view instanceof PluginView) {
                View innerView = ((PluginView) view).getView();
                if (null != innerView) {
                    String tag = UUID.randomUUID().toString();
                    innerView.setTag(tag);
                    retMap.put("view_id", tag);
                }
            }
            result.success(retMap);
        } catch (Exception e) {
            result.error("-1", e.getMessage(), null);
            UpimeLog.e("Prtcw", "exception : " + e.toString());
        }
    }

    /**
     * Both an activity and a manager are required. Unlike showViewInFlutter there is no try/catch
     * here, so an exception from removeView propagates. The tag is echoed back as view_id.
     */
    void removeViewInFlutter(@NonNull MethodCall call, @NonNull Result result) {
        if (_flutterActivity == null) {
            result.error("-1", "flutter activity should have value but is null when remove view", null);
            UpimeLog.e("Prtcw", "flutter activity should have value but is null when remove view");
            return;
        }

        if (_manger == null) {
            result.error("-1", "manager is should have value but is null in remove view", null);
            UpimeLog.e("Prtcw", "manager is should have value but is null in remove view");
            return;
        }
        FrameLayout group =
                (FrameLayout) _flutterActivity.findViewById(android.R.id.content).getRootView();

        String tag = (String) call.argument("view_id");
        _manger.removeView(group, tag);

        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("view_id", tag);
        result.success(resultMap);
    }

    /**
     * Writes the field on the UserManager singleton directly, so it takes effect for every reader
     * of that instance.
     */
    void setResidentCamera(boolean enable) {
        UserManager.getInstance().mIsResidentCamera = enable;
    }

    void setVideoWall(boolean enable) {
        UserManager.getInstance().mVideoWallOpened = enable;
    }

    void setSingleAudioConnect(boolean enable) {
        UserManager.getInstance().setSingleAudioConnect(enable);
    }

    /**
     * Three paths. A cache hit returns a copy of the cached list. Without camera permission an
     * empty list is returned and not cached. Otherwise a worker thread races a 2000 ms timeout,
     * and the AtomicBoolean lets only the first of them reply.
     */
    private void getCameraInfoListAsync(Result result) {
        List<String> cached = cachedCameraInfoList;
        if (cached != null && !cached.isEmpty()) {
            // A copy is returned, so the codec never holds the shared static list.
            result.success(new ArrayList<>(cached));
            return;
        }

        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            result.success(new ArrayList<>());
            return;
        }

        AtomicBoolean replied = new AtomicBoolean(false);
        // Camera enumeration runs off the main thread, so a slow camera service cannot block it.
        // Only the reply is posted back.
        new Thread(() -> {
            List<String> cameraInfoList = getCameraInfoList();
            mMainHandler.post(() -> {
                // If the timeout already replied, the late worker result is dropped entirely and
                // is not cached either.
                if (replied.compareAndSet(false, true)) {
                    if (!cameraInfoList.isEmpty()) {
                        cachedCameraInfoList = new ArrayList<>(cameraInfoList);
                    }
                    result.success(cameraInfoList);
                }
            });
        }).start();

        // 2秒内未取到摄像头信息则返回默认值
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // On timeout the reply is ["default camera"], and that fallback is never cached,
                // so the next call retries the lookup.
                if (replied.compareAndSet(false, true)) {
                    UpimeLog.w("Prtcw", "getCameraInfoList timeout");
                    List<String> defaultList = new ArrayList<>();
                    defaultList.add("default camera");
                    result.success(defaultList);
                }
            }
        }, 2000L);
    }

    /**
     * Permission is checked again because this can be called directly. If getCameraIdList fails,
     * cameraIds stays null and the result is ["default camera"]. For example, ids "0" (back) and
     * "1" (front) give ["back camera", "front camera"].
     */
    List<String> getCameraInfoList() {
        List<String> cameraInfos = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return cameraInfos;
        }

        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String[] cameraIds = null;
        try {
            cameraIds = manager.getCameraIdList();
        } catch (CameraAccessException e) {
            UpimeLog.e("Prtcw", "camera access exception: " + e);
            e.printStackTrace();
        }
        UpimeLog.i("Prtcw", "getCameraInfoList: " + cameraIds);

        if (cameraIds != null && cameraIds.length > 0) {
            for (String id : cameraIds) {
                UpimeLog.d("Prtcw", String.format("getCameraInfoList %d , id %s: ", cameraIds.length, id));
                // This default is kept when reading characteristics throws, including when
                // LENS_FACING is null and the switch unboxing fails, so each id always adds
                // exactly one entry.
                String cameraInfo = "camera id: " + id;
                try {
                    CameraCharacteristics info = manager.getCameraCharacteristics(id);
                    switch (info.get(CameraCharacteristics.LENS_FACING)) {
                        case CameraCharacteristics.LENS_FACING_BACK:
                            UpimeLog.i("Prtcw", "camera back info.");
                            cameraInfo = "back camera";
                            break;
                        case CameraCharacteristics.LENS_FACING_FRONT:
                            UpimeLog.i("Prtcw", "camera front info.");
                            cameraInfo = "front camera";
                            break;
                        case CameraCharacteristics.LENS_FACING_EXTERNAL:
                            UpimeLog.i("Prtcw", "camera external info.");
                            cameraInfo = "external camera";
                            break;
                        default:
                            UpimeLog.i("Prtcw", "unknown camera info." + id);
                            // No separator is added; for example, id "5" gives "unknown camera5".
                            cameraInfo = "unknown camera" + id;
                            break;
                    }
                    cameraInfos.add(cameraInfo);
                } catch (Exception e) {
                    UpimeLog.e("Prtcw", "exception: " + e);
                    cameraInfos.add(cameraInfo);
                }
            }
        } else {
            cameraInfos.add("default camera");
        }

        return cameraInfos;
    }

    void setNewScreenShare(boolean enable) {
        UserManager.getInstance().setNewScreenShare(enable);
    }

    void setAvatarAnnotationEnabled(boolean enable) {
        UserManager.getInstance().setAvatarAnnotationEnabled(enable);
    }

    /**
     * An error is returned only when no activity is attached. Failures while setting the
     * background are logged, and success is still returned.
     */
    void setNativeBackground(@NonNull MethodCall call, @NonNull Result result) {
        UpimeLog.i("Prtcw", "prtcw plugin setNativeBackground " + _flutterActivity);
        if (_flutterActivity == null) {
            result.error("-1",
                    "flutter activity should have value in showViewInFlutter but is null now", null);
            UpimeLog.e("Prtcw", "flutter activity should have value in showViewInFlutter but is null now");
            return;
        }
        try {
            FrameLayout group =
                    (FrameLayout) _flutterActivity.findViewById(android.R.id.content).getRootView();
            if (group != null) {
                // Uses this plugin's own drawable resource named "background" on the root
                // FrameLayout.
                group.setBackgroundResource(R.drawable.background);
            }
        } catch (Exception e) {
            UpimeLog.e("Prtcw", "setNativeBackground : " + e);
        }
        result.success(null);
    }

    /**
     * Treats the root view's height minus the bottom of the visible frame as the keyboard height.
     * The listener stays attached for the decor view's lifetime and is never removed.
     */
    private void addKeyboardListener() {
        if (_flutterActivity == null) {
            return;
        }
        final View rootView = _flutterActivity.getWindow().getDecorView();
        WindowManager windowManager = (WindowManager) _flutterActivity.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        // The real display metrics are used only for their density.
        display.getRealMetrics(displayMetrics);
        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Starting at -1 guarantees that the first layout pass always computes and
                    // stores a height, even one of 0.
                    private int mPreviousKeyboardHeight = -1;

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);

                        final int screenHeight = rootView.getRootView().getHeight();
                        // For example, with a 2400 px root and r.bottom at 1500, the height is 900
                        // px. At density 3.0 that is 900 > 360 (15%), so 300.0 is stored. With
                        // r.bottom at 2300, 100 px is below 360, so 0 is stored.
                        final int keyboardHeight = screenHeight - r.bottom;
                        if (keyboardHeight != mPreviousKeyboardHeight) {
                            // 超过屏幕高度15%才视为键盘弹出
                            if (keyboardHeight > screenHeight * 0.15) {
                                PrtcwPlugin.this.keyboardHeight = keyboardHeight / displayMetrics.density;
                            } else {
                                PrtcwPlugin.this.keyboardHeight = 0;
                            }
                            mPreviousKeyboardHeight = keyboardHeight;
                            UpimeLog.d("Prtcw", "Keyboard Height is: " + PrtcwPlugin.this.keyboardHeight);
                        }
                    }
                });
    }

}
