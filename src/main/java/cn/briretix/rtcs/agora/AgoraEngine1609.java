/*
 * Drives the RtcEngine SDK for a live class behind the BaseEngine contract. initEngine creates the
 * engine wired to eventHandler, sets up audio, the optional sf 3A switches and, for channel
 * profile 3, dual-stream video, then leaves mic and camera closed; join then enters the main
 * channel as an audience member that publishes nothing. Role, publishing and rendering change
 * later through setClientRole, updateChannelMediaOptions and VideoCanvas bindings, while joinEx
 * reuses the same engine as RtcEngineEx to publish the camera into a second channel. Callbacks
 * feed BaseEngine statistics, handler messages and the face-detection timer. Nearly every method
 * needs mRtcEngine to exist, from initEngine until releaseEngine.
 */
package cn.briretix.rtcs.agora;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;

import cn.briretix.ILeaveListener;
import cn.briretix.prtcw.ConstantMethodID;
import cn.briretix.prtcw.EngineConfig;
import cn.briretix.prtcw.Engines;
import cn.briretix.prtcw.ExEngineConfig;
import cn.briretix.prtcw.IChannelListener;
import cn.briretix.rtcs.BaseEngine;

import com.briretix.plogger.upime.UpimeLog;

import io.agora.base.VideoFrame;
import io.agora.rtc2.ChannelMediaOptions;
import io.agora.rtc2.ClientRoleOptions;
import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcConnection;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtc2.RtcEngineEx;
import io.agora.rtc2.SimulcastStreamConfig;
import io.agora.rtc2.video.BeautyOptions;
import io.agora.rtc2.video.IVideoFrameObserver;
import io.agora.rtc2.video.LowLightEnhanceOptions;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared state such as mConfig, mExConfig, mLocalUid, mClassCode, mChannelListener,
 * mLeaveListener, mCallBackHandler, mDetectTimer, mSetVideoUids and the mirror fields is not
 * declared here; it comes from BaseEngine, and the methods below coordinate through it rather than
 * through parameters.
 */
public class AgoraEngine1609 extends BaseEngine{
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Created in setupRtcEngine and set back to null by releaseEngine; it is also null if creation
     * threw. Almost every public method dereferences it directly, so initEngine must have
     * succeeded before any of them is called.
     */
    public RtcEngine mRtcEngine;
    /**
     * Assigned in joinEx and cleared by releaseEngine, as the same object as mRtcEngine cast to RtcEngineEx, so settings
     * made through either reference act on one engine. leaveExtRoom reads null as "no extra
     * channel was ever joined", and switchVideoStreamMode needs joinEx to have set it.
     */
    public RtcEngineEx mRtcEngineEx;

    /**
     * Keeps setupVideo from calling enableVideo twice on one engine. It becomes true only when
     * enableVideo returns a non-negative code, so a failed attempt is retried on the next
     * setupVideo, and releaseEngine and destroy reset it for a new engine.
     */
    private boolean videoInit = false;

    /**
     * Only hands the app id and context to BaseEngine; no SDK engine exists until initEngine runs,
     * so calls made in between reach a null mRtcEngine.
     */
    public AgoraEngine1609(String sdkAppId, Context context) {
        super(sdkAppId, context);
    }

    /**
     * The order matters: setupRtcEngine creates mRtcEngine, and every later step calls into it, so
     * audio, sf switches, video and the closed mic/camera state are all applied to the new engine
     * before any join. The method returns false if engine creation failed and was only logged, and
     * true otherwise.
     */
    @Override
    public boolean initEngine(EngineConfig config) {
        UpimeLog.d(TAG,"initEngine. Config="+config.toString());
        super.initEngine(config);
        setupRtcEngine(config);
        if (mRtcEngine == null) {
            return false;
        }
        setupAudio();
        applySfSwitchesOnce();

        // Only channel profile 3 turns video and dual-stream encoding on at init; any other
        // profile starts without video until enableVideo(true) is called later.
        if(3 == config.channelProfile) {//支持大小流切换
            setupVideo();
        }

        // Both capture paths start closed and unpublished: toggleMyAudio(false) stops the mic and
        // clears publishMicrophoneTrack, and toggleMyVideo(false) stops the camera, mutes and
        // unpublishes video and stops the detect timer.
        toggleMyAudio(false);
        toggleMyVideo(false);

        // setLowLatencyConfig also switches the client role to broadcaster, so in low-latency mode
        // the engine holds that role before join sets the audience role in its media options.
        if (mConfig.mLowLatencyMode) {
            setLowLatencyConfig(mConfig.mDelayTime);
        }

        if (mConfig.enableFullRangeColorSpace) {
            enableFullRangeColorSpace(true);
        }

        // switchCamera only toggles when mIsFrontCamera differs from its argument; passing false
        // flips to the rear camera if the tracked side is front, and does nothing if it already
        // records rear.
        if(config.mRearCamera) {
            switchCamera(false);
        }
        return true;
    }

    /**
     * All main-channel callbacks reach the eventHandler field, which is non-null here because
     * field initializers run during construction, before initEngine can be called. Any exception
     * from create is logged and swallowed, leaving mRtcEngine null for initEngine to check.
     */
    private void setupRtcEngine(EngineConfig config){
        UpimeLog.d(TAG, "setupRtcEngine. Config="+config.toString());
        // 配置 RtcEngineConfig 实例，配置 RtcEngineEventHandler 对象。
        try {
            RtcEngineConfig rtcEngineConfig = new RtcEngineConfig();
            // 配置 RtcEngineEventHandler 对象。
            rtcEngineConfig.mAppId = mSdkAppId;
            rtcEngineConfig.mContext = mContext;
            rtcEngineConfig.mEventHandler = eventHandler;
            RtcEngineConfig.LogConfig logConfig = new RtcEngineConfig.LogConfig();
            // The SDK log path is set only for a non-empty logFile and becomes that name with
            // ".ago.log" appended, e.g. "class1" gives "class1.ago.log"; otherwise mLogConfig is
            // left as RtcEngineConfig constructed it.
            if(config.logFile!=null&&!config.logFile.isEmpty()) {
                logConfig.filePath = config.logFile + ".ago.log";
                rtcEngineConfig.mLogConfig = logConfig;
            }
            // 创建并初始化 RtcEngine 。
            mRtcEngine = RtcEngine.create(rtcEngineConfig);
            UpimeLog.i(TAG, "AgoraEngine1609 version: " + RtcEngine.getSdkVersion());
        }catch (Exception e){
            e.printStackTrace();
            UpimeLog.e(TAG,"exception: "+e);
        }
    }

    /**
     * Both branches set the same profile value and differ only in the scenario value, chosen by
     * audioQuality being 0 or anything else. Only the profile call's result is checked. Failures
     * are reported as a two-element list of method id and message, the shape every
     * updateErrorCodeStats call in this class uses.
     */
    private void setupAudio(){
        UpimeLog.d(TAG, "setupAudio.");
        int ret = 0;
        if (mConfig.audioQuality == 0) {
            ret = mRtcEngine.setAudioProfile(2);
            mRtcEngine.setAudioScenario(3);
        } else {
            ret = mRtcEngine.setAudioProfile(2);
            mRtcEngine.setAudioScenario(5);
        }

        if (ret<0) {
            List<Object> list = new ArrayList<>(2);
            list.add(ConstantMethodID.setAudioProfile);
            list.add("setAudioProfile failed : " + ret);
            updateErrorCodeStats(list);
        }
        // 开启本地音频音量提示
        ret = mRtcEngine.enableAudioVolumeIndication(
                300, //设置触发 onAudioVolumeIndication 回调的时间间隔。隔 Interval 毫秒，onAudioVolumeIndication 触发一次回调。
                3, //平滑系数。
                false //是否开启本地人声检测。
        );
        // With the 300 ms interval passed above, eventHandler.onAudioVolumeIndication runs about
        // three times a second and feeds updateVolumeStats; a negative return here only gets
        // recorded, and volume reports would then be missing.
        if (ret<0){
            List<Object> list = new ArrayList<>(2);
            list.add(ConstantMethodID.enableAudioVolumeIndication);
            list.add("enableAudioVolumeIndication failed : " + ret);
            updateErrorCodeStats(list);
        }
    }

    /**
     * Called from initEngine for channel profile 3. The main encoder uses the high dimensions with
     * bitrate 0 (left to the SDK), and the small stream uses the low dimensions at 200 with the
     * configured fps, so the two streams subscribers choose between are fixed here.
     */
    private void setupVideo(){
        UpimeLog.d(TAG, "setupVideo videoInit: " + videoInit);
        int ret = 0;
        if(!videoInit) {
            ret = mRtcEngine.enableVideo();
            if (ret<0){
                List<Object> list = new ArrayList<>(2);
                list.add(ConstantMethodID.enableVideo);
                list.add("enableVideo failed : " + ret);
                updateErrorCodeStats(list);
            }else {
                videoInit = true;
            }
        }
        // Any mFps other than 30 falls back to 15 fps for the main encoder, while the simulcast
        // config below copies mFps unchanged; with mFps 24, for example, the main stream runs at
        // 15 and the small stream at 24.
        ret = mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                getHighVideoDimension(),// 设置视频显示分辨率
                mConfig.mFps==30?VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30:VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,  // 设置视频显示帧率。
                0, //设置视频编码码率，0 表示由 SDK 根据分辨率和帧率计算。
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE //设置视频编码方向模式（VideoOutputOrientationMode）。ORIENTATION_MODE_ADAPTIVE：模式1:方向自适应。接收端上的视频始终跟随本地旋转，保持朝向一致。此模式适用于直播网课等场景。ORIENTATION_MODE_FIXED_PORTRAIT：模式2:始终以竖屏模式编码和传送视频。接收端可能会收到黑边。此模式适用于游戏直播等场景。ORIENTATION_MODE_FIXED_LANDSCAPE：模式3:始终以横屏模式编码和传送视频。接收端可能会收到黑边。此模式适用于游戏直播等场景。
        ));
        if (ret<0){
            List<Object> list = new ArrayList<>(2);
            list.add(ConstantMethodID.setVideoEncoderConfiguration);
            list.add("setVideoEncoderConfiguration failed : " + ret);
            updateErrorCodeStats(list);
        }

        // 配置大小流功能。
        VideoEncoderConfiguration.VideoDimensions videoDimensions = getLowVideoDimension();
        // Dimensions are copied into a new VideoDimensions object instead of reusing the instance
        // from getLowVideoDimension, which for preset indexes is a shared constant of
        // VideoEncoderConfiguration.
        SimulcastStreamConfig simulcastStreamConfig = new SimulcastStreamConfig();
        simulcastStreamConfig.framerate = mConfig.mFps;
        simulcastStreamConfig.bitrate = 200;
        simulcastStreamConfig.dimensions = new VideoEncoderConfiguration.VideoDimensions(videoDimensions.width,videoDimensions.height);

        ret = mRtcEngine.setDualStreamMode(
                Constants.SimulcastStreamMode.ENABLE_SIMULCAST_STREAM, //启用双流模式，并为小流设置单独的参数。
                simulcastStreamConfig);
        if (ret < 0) {
            List<Object> list = new ArrayList<>(2);
            list.add(ConstantMethodID.enableDualStreamMode);
            list.add("enableDualStreamMode failed : " + ret);
            updateErrorCodeStats(list);

        }

        // Face detection and the capture-frame observer are wired only when avatar monitoring
        // exists and has detection on; from then on onFacePositionChanged and iVideoFrameObserver
        // forward results and camera frames to mDetectTimer.
        if (Engines.mAvatarMonitoring != null && Engines.mAvatarMonitoring.isDetectionEnabled()) {
            ret = mRtcEngine.enableFaceDetection(true);

            mRtcEngine.registerVideoFrameObserver(iVideoFrameObserver);
            UpimeLog.i(TAG, "RtcEngine enableFaceDetection: " + ret);
        } else {
            UpimeLog.i(TAG, "RtcEngine enableFaceDetection false.");
        }
    }

    /**
     * Joins the main channel and returns true only when joinChannel returns 0. A true result means
     * the request was accepted; mChannelListener learns the actual outcome later from
     * eventHandler.onConnectionStateChanged.
     */
    @Override
    public boolean join(String uid,String token,String roomId,Map options) {
        UpimeLog.d(TAG, String.format("Start Join. uid:%s, channel:%s", uid,roomId));
        boolean isAudioFilterable = false;
        boolean superBatchOpenMic = false;

        // Only real Boolean values are used; a missing key, a null map or a value of another type,
        // such as the string "true", leaves the flag false.
        if (options != null) {
            if (options.get("isAudioFilterable") instanceof Boolean){
                isAudioFilterable = (boolean) options.get("isAudioFilterable");
            }
            if (options.get("superBatchOpenMic") instanceof Boolean){
                superBatchOpenMic = (boolean) options.get("superBatchOpenMic");
            }
        }

        UpimeLog.i(TAG, "isAudioFilterable: " + isAudioFilterable + " , superBatchOpenMic: " + superBatchOpenMic);
        // The participant limit of 15 is set as an engine parameter before joinChannel, so it is
        // already in place when the channel is entered.
        if(superBatchOpenMic) {
            mRtcEngine.setParameters(String.format("{\"che.audio.max_mixed_participants\":%d }", 15));
        }
        // mClassCode becomes roomId plus ":" plus uid, e.g. room "abc" and uid "1001" give
        // "abc:1001"; onRtcStats appends it to every network stats report it sends.
        mLocalUid = uid;
        mClassCode = roomId+":"+mLocalUid;

        // 设置频道模式。
        int ret = mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        if (ret < 0) {
            List<Object> list = new ArrayList<>(2);
            list.add(ConstantMethodID.setChannelProfile);
            list.add("setChannelProfile failed : " + ret);
            updateErrorCodeStats(list);
        }
        // The main channel starts as audience with nothing published and nothing auto-subscribed;
        // remote streams must be requested explicitly, and publishing is turned on later by
        // toggleMyRole and the toggle and mute methods through updateChannelMediaOptions.
        ChannelMediaOptions channelMediaOptions = new ChannelMediaOptions();
        channelMediaOptions.autoSubscribeAudio = false;
        channelMediaOptions.autoSubscribeVideo = false;
        channelMediaOptions.publishMicrophoneTrack = false;
        channelMediaOptions.publishCameraTrack = false;
        channelMediaOptions.clientRoleType = Constants.CLIENT_ROLE_AUDIENCE;

        // Low-latency mode gives the audience role latency level 1 here, the same level
        // toggleMyRole sets when switching back to audience.
        if (mConfig.mLowLatencyMode) {
            channelMediaOptions.audienceLatencyLevel = 1;
        }

        channelMediaOptions.isAudioFilterable = isAudioFilterable;

        // The uid must be a decimal integer string; Integer.parseInt throws NumberFormatException
        // for anything else, e.g. "" or "local", before joinChannel is tried, and the exception
        // leaves this method.
        int realUid = Integer.parseInt(uid);
        ret = mRtcEngine.joinChannel(
                token, //token
                roomId, //频道名。
                realUid, //用户 ID。
                channelMediaOptions //频道传输对象，详见 ChannelMediaOptions 。
        );

        UpimeLog.d(TAG, "mChannelListener: " + mChannelListener+ " , result: "+ret);
        if (ret < 0) {
            List<Object> list = new ArrayList<>(2);
            list.add(ConstantMethodID.joinChannel);
            list.add("joinChannel failed : " + ret);
            updateErrorCodeStats(list);
            // Only a -17 return is passed to mChannelListener, as the positive code 17; every
            // other negative code is only recorded in the error stats.
            if (ret == -17) {
                if (mChannelListener != null) {
                    mChannelListener.onFailed(17);
                }
            }
        }

        UpimeLog.d(TAG, String.format("End Join. uid:%s, channel:%s", uid,roomId));
        return ret == 0;
    }

    /**
     * Sets the encoder for the joinEx connection named by mExConfig. Type 1 encodes at the low
     * dimensions with bitrate 200, and any other type at the high dimensions with bitrate 0. The
     * dual-stream switch below reads mExConfig.streamMode instead of type; joinEx passes that same
     * value, so both agree there. It dereferences mRtcEngineEx and mExConfig, so joinEx must have
     * run first.
     */
    @Override
    public void switchVideoStreamMode(int type) {
        RtcConnection rtcConnection = new RtcConnection();
        rtcConnection.channelId = mExConfig.channel;
        // An exception while assigning localUid is logged and the connection keeps its default
        // localUid; the encoder calls still run.
        try {
            rtcConnection.localUid = mExConfig.localUid;
        }catch (Exception e){
            UpimeLog.w(TAG,"switchVideoStreamMode exception: "+e);
        }
        UpimeLog.d(TAG, "switchVideoStreamMode: " + type);
        int ret;
        if(type==1) {//小流
            ret = mRtcEngineEx.setVideoEncoderConfigurationEx(new VideoEncoderConfiguration(
                            getLowVideoDimension(),// 设置视频显示分辨率
                            mConfig.mFps==30?VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30:VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,  // 设置视频显示帧率。
                            200,
                            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE //设置视频编码方向模式（VideoOutputOrientationMode）。ORIENTATION_MODE_ADAPTIVE：模式1:方向自适应。接收端上的视频始终跟随本地旋转，保持朝向一致。此模式适用于直播网课等场景。ORIENTATION_MODE_FIXED_PORTRAIT：模式2:始终以竖屏模式编码和传送视频。接收端可能会收到黑边。此模式适用于游戏直播等场景。ORIENTATION_MODE_FIXED_LANDSCAPE：模式3:始终以横屏模式编码和传送视频。接收端可能会收到黑边。此模式适用于游戏直播等场景。
                    ),
                    rtcConnection
            );
        } else {
            ret = mRtcEngineEx.setVideoEncoderConfigurationEx(new VideoEncoderConfiguration(
                            getHighVideoDimension(),// 设置视频显示分辨率
                            mConfig.mFps==30?VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30:VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,  // 设置视频显示帧率。
                            0,
                            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE //设置视频编码方向模式（VideoOutputOrientationMode）。ORIENTATION_MODE_ADAPTIVE：模式1:方向自适应。接收端上的视频始终跟随本地旋转，保持朝向一致。此模式适用于直播网课等场景。ORIENTATION_MODE_FIXED_PORTRAIT：模式2:始终以竖屏模式编码和传送视频。接收端可能会收到黑边。此模式适用于游戏直播等场景。ORIENTATION_MODE_FIXED_LANDSCAPE：模式3:始终以横屏模式编码和传送视频。接收端可能会收到黑边。此模式适用于游戏直播等场景。
                    ),
                    rtcConnection
            );
        }

        UpimeLog.d(TAG, "switchVideoStreamMode: " + ret);

        VideoEncoderConfiguration.VideoDimensions videoDimensions = getLowVideoDimension();
        SimulcastStreamConfig simulcastStreamConfig = new SimulcastStreamConfig();
        simulcastStreamConfig.framerate = mConfig.mFps;
        simulcastStreamConfig.bitrate = 200;
        simulcastStreamConfig.dimensions = new VideoEncoderConfiguration.VideoDimensions(videoDimensions.width,videoDimensions.height);

        // With streamMode 1 the extra connection sends only its single low-resolution encoding and
        // simulcast is disabled; in any other mode a second small stream at the low dimensions and
        // bitrate 200 is enabled beside the main one.
        if(mExConfig.streamMode==1) {//小流模式
            ret = mRtcEngineEx.setDualStreamModeEx(
                    Constants.SimulcastStreamMode.DISABLE_SIMULCAST_STREAM, //关闭双流模式
                    simulcastStreamConfig,
                    rtcConnection
            );
        } else {
            ret = mRtcEngineEx.setDualStreamModeEx(
                    Constants.SimulcastStreamMode.ENABLE_SIMULCAST_STREAM, //开启双流模式
                    simulcastStreamConfig,
                    rtcConnection
            );
        }

        UpimeLog.d(TAG, "setDualStreamModeEx: " + ret);
    }

    /**
     * Publishes the local camera into a second channel over the existing engine. It returns true
     * only when joinChannelEx returns 0; the listener learns the final result from the inline
     * handler.
     */
    @Override
    public boolean joinEx(ExEngineConfig config,IChannelListener listener) {
        UpimeLog.d(TAG, "JoinEx. Config="+config.toString());
        // Stored before anything else because switchVideoStreamMode, called below, reads mExConfig
        // to build its connection and pick the dual-stream mode.
        mExConfig = config;
        // Without an engine the listener gets onFailed(-1) and the method returns true; the
        // listener is called without a null check on this path.
        if(mRtcEngine==null) {
            listener.onFailed(-1);
            return true;
        }
        // The cast relies on the engine created by RtcEngine.create also being an RtcEngineEx.
        mRtcEngineEx = (RtcEngineEx) mRtcEngine;
        RtcConnection rtcConnection = new RtcConnection();
        rtcConnection.channelId = mExConfig.channel;
        try {
            rtcConnection.localUid = mExConfig.localUid;
        }catch (Exception e){
            UpimeLog.w(TAG,"joinEx exception: "+e);
        }
        // Encoder and dual-stream settings for this connection are applied before joining it, so
        // the first frames sent already use them.
        switchVideoStreamMode(mExConfig.streamMode);

        ChannelMediaOptions channelMediaOptions = new ChannelMediaOptions();
        channelMediaOptions.autoSubscribeAudio = false;
        channelMediaOptions.autoSubscribeVideo = false;
        channelMediaOptions.publishMicrophoneTrack = false;
        // Unlike join, this connection joins as broadcaster and publishes the camera from the
        // start, but never the microphone, and subscribes to no remote media.
        channelMediaOptions.publishCameraTrack = true;
        channelMediaOptions.clientRoleType = Constants.CLIENT_ROLE_BROADCASTER;
        channelMediaOptions.parameters = "{\"rtc.stream_without_notification\":true}";

        if (Engines.mAvatarMonitoring != null && Engines.mAvatarMonitoring.isDetectionEnabled()) {
            int ret = mRtcEngineEx.enableFaceDetection(true);

            mRtcEngineEx.registerVideoFrameObserver(iVideoFrameObserver);
            UpimeLog.i(TAG, "RtcEngineEx enableFaceDetection: " + ret);
        } else {
            UpimeLog.i(TAG, "RtcEngineEx enableFaceDetection false.");
        }

        // Events for this connection go to the inline handler and not to eventHandler, so
        // main-channel statistics and mChannelListener are not touched by them.
        int ret = mRtcEngineEx.joinChannelEx(
                config.token, //token
                rtcConnection, //频道场景
                channelMediaOptions, //频道传输对象，详见 ChannelMediaOptions 。
                new IRtcEngineEventHandler() {
                    // Keeps the caller's listener so that exactly one outcome is reported: after
                    // the first CONNECTED or FAILED state it is set to null, and later changes
                    // such as a reconnect are not reported to the caller.
                    IChannelListener iChannelListener = listener;
                    @Override
                    public void onError(int err) {
                        UpimeLog.e(TAG, "JoinEx onError: " + err);
                    }

                    @Override
                    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                        UpimeLog.i(TAG, "onJoinChannelSuccess channel: " + channel + " , uid: " + uid);
                    }

                    @Override
                    public void onConnectionStateChanged(
                            int state,
                            int reason) {
                        UpimeLog.d(TAG, String.format("onConnectionStateChanged. channel:%s, uid:%d ", state, reason));
                        if(Constants.CONNECTION_STATE_FAILED==state) {
                            if(iChannelListener!=null) {
                                iChannelListener.onFailed(state);
                                iChannelListener = null;
                            }
                        } else if(Constants.CONNECTION_STATE_CONNECTED==state) {
                            if(iChannelListener!=null) {
                                iChannelListener.onSuccess();
                                iChannelListener = null;
                            }
                        }
                    }

                    @Override
                    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
                        UpimeLog.i(TAG, "onRejoinChannelSuccess channel: " + channel + " , uid: " + uid);
                    }

                    @Override
                    public void onLeaveChannel(RtcStats stats) {
                        UpimeLog.i(TAG, "onLeaveChannel channel: " + stats);
                        // Completes a pending leaveExtRoom request once the SDK confirms the
                        // leave; clearing the field makes any further onLeaveChannel a no-op.
                        if (mLeaveListener != null) {
                            mLeaveListener.onSuccess();
                            mLeaveListener = null;
                        }
                    }

                    @Override
                    public void onFacePositionChanged(int imageWidth, int imageHeight, AgoraFacePositionInfo[] vecRectangle) {
                        UpimeLog.d(TAG, "EngineEx onFacePositionChanged imageWidth: " + imageWidth + " , imageHeight: " + imageHeight + " faceRectArr: " + vecRectangle.length);
                        // An empty face list starts the detect timer and any detected face stops
                        // it, so the timer runs only while nobody is seen; without mDetectTimer
                        // the results are only logged.
                        if (mDetectTimer!=null) {
                            if (vecRectangle.length == 0) {
                                mDetectTimer.startTimer();
                            } else {
                                mDetectTimer.stopTimer();
                            }
                        }
                    }

                    @Override
                    public void onSnapshotTaken(int uid, String filePath, int width, int height, int errCode) {
                        UpimeLog.i(TAG, "onSnapshotTaken uid: " + uid + " , filePath: " + filePath + " , width: " + width
                                + " , height: " + height + " , errCode: " + errCode);
                    }
        });

        // Only a -17 return reaches the listener, again as 17; other negative codes give the
        // caller only the false return value.
        if (ret < 0 && ret == -17) {
            if(listener!=null) {
                if(listener!=null) {
                    listener.onFailed(17);
                }
            }
        }

        return ret == 0;
    }

    /**
     * Leaving completes asynchronously: a zero return from leaveChannelEx leaves mLeaveListener
     * pending until the inline handler's onLeaveChannel calls onSuccess.
     */
    @Override
    public void leaveExtRoom(String roomId,int uid,ILeaveListener listener) {
        // If joinEx never set mRtcEngineEx, the leave is reported as done at once and no SDK call
        // is made.
        if(mRtcEngineEx==null) {
            listener.onSuccess();
            return;
        }
        // The listener is stored before roomId is checked, so an empty roomId returns without
        // calling it, and it stays in mLeaveListener until a later leave replaces or completes it.
        mLeaveListener = listener;
        if(TextUtils.isEmpty(roomId)) {
            UpimeLog.e(TAG, "leaveExtRoom error: channel id is null.");
            return;
        } else {
            UpimeLog.i(TAG, "leaveExtRoom channel: " + roomId + " , localUid: " + uid);
        }

        //离开当前频道。
        RtcConnection rtcConnection = new RtcConnection();
        rtcConnection.channelId = roomId;
        try {
            rtcConnection.localUid = uid;
        }catch (Exception e){
            UpimeLog.w(TAG,"leaveExtRoom exception: "+e);
        }
        // A non-zero return reports onFailed immediately and clears the listener, so the inline
        // handler cannot also report success for this request.
        int ret = mRtcEngineEx.leaveChannelEx(rtcConnection);
        if (ret != 0 && mLeaveListener != null) {
            mLeaveListener.onFailed();
            mLeaveListener = null;
        }
    }

    /**
     * Only logs and returns true; roles are actually changed through toggleMyRole.
     */
    @Override
    public boolean setRole(int role) {
        UpimeLog.d(TAG,"setRole. role="+role);
        return true;
    }

    /**
     * Role 0 maps to broadcaster and every other value to audience, and mConfig.role is
     * overwritten before the SDK call, so it keeps the requested role even when setClientRole
     * fails. In low-latency mode the audience role carries latency level 1, matching join.
     */
    @Override
    public boolean toggleMyRole(int role) {
        UpimeLog.d(TAG, "toggleMyRole. role = " + role + " start.");
        mConfig.role = role;
        ChannelMediaOptions option = new ChannelMediaOptions();
        int ret;
        if (mConfig.mLowLatencyMode) {
            if (mConfig.role == 0) {
                ret = mRtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
                option.clientRoleType = Constants.CLIENT_ROLE_BROADCASTER;
            } else {
                option.clientRoleType = Constants.CLIENT_ROLE_AUDIENCE;
                ClientRoleOptions clientRoleOptions = new ClientRoleOptions();
                clientRoleOptions.audienceLatencyLevel = 1;
                ret = mRtcEngine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE, clientRoleOptions);
            }
        } else {
            if (mConfig.role == 0) {
                ret = mRtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
                option.clientRoleType = Constants.CLIENT_ROLE_BROADCASTER;
            } else {
                ret = mRtcEngine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
                option.clientRoleType = Constants.CLIENT_ROLE_AUDIENCE;
            }
        }

        // The media-options update carries only the role and its return value is not checked, so
        // the result of this method depends solely on setClientRole.
        mRtcEngine.updateChannelMediaOptions(option);
        if (ret < 0) {
            List<Object> list = new ArrayList<>(2);
            list.add(ConstantMethodID.setClientRole);
            list.add("setClientRole failed : " + ret);
            updateErrorCodeStats(list);
            // A failure sends what 1001 with arg1 and arg2 set to -1; onClientRoleChanged uses the
            // same what with 0 or 1, so -1 tells the receiver the switch did not happen and its
            // controls should be refreshed.
            if(mCallBackHandler!=null){//通知前端刷新按钮
                Message message = new Message();
                message.what = 1001;
                message.arg1 = -1;
                message.arg2 = -1;
                mCallBackHandler.sendMessage(message);
            }
        }
        UpimeLog.d(TAG, "toggleMyRole. role = " + role + " end.");
        return ret == 0;
    }

    /**
     *开启/关闭音频模块
     */
    @Override
    public boolean enableAudio(boolean enable) {
        // Switches the whole audio module, while toggleMyAudio only controls local capture; both
        // directions share one method id, and the message records which direction failed.
        UpimeLog.d(TAG, "start enableAudio. :" + enable);
        int ret;
        if (enable) {
            ret = mRtcEngine.enableAudio();
        } else {
            ret = mRtcEngine.disableAudio();
        }

        if (ret<0){
            List<Object> list = new ArrayList<>(2);
            list.add(ConstantMethodID.enableAudio_disableAudio);
            list.add("enableAudio_disableAudio failed : " + enable + " failed : " + ret);
            updateErrorCodeStats(list);
        }

        UpimeLog.d(TAG, "end enableAudio. :" + enable + " , result: " + ret);
        return ret== 0;
    }

    /**
     * Stops sending the mic without stopping capture: the stream is muted and
     * publishMicrophoneTrack is set to the opposite of mute. Only the muteLocalAudioStream result
     * decides the return value; the options update is not checked.
     */
    @Override
    public boolean muteLocalAudio(boolean mute) {
        UpimeLog.d(TAG, "start muteLocalAudio. :" + mute);
        int retMuteLocalAudioStream = mRtcEngine.muteLocalAudioStream(mute);
        ChannelMediaOptions option = new ChannelMediaOptions();
        option.publishMicrophoneTrack = !mute;
        mRtcEngine.updateChannelMediaOptions(option);
        if (retMuteLocalAudioStream<0){
            List<Object> list = new ArrayList<>(2);
            list.add(ConstantMethodID.muteLocalAudioStream);
            list.add("muteLocalAudioStream failed : " + mute + " failed : " + retMuteLocalAudioStream);
            updateErrorCodeStats(list);
        }
        UpimeLog.d(TAG, "end muteLocalAudio. :" + mute);
        return retMuteLocalAudioStream== 0;
    }

    /**
     * Starts or stops microphone capture itself and keeps publishMicrophoneTrack in step, so a
     * closed mic is also unpublished; initEngine calls it with false. Only the enableLocalAudio
     * result decides the return value.
     */
    @Override
    public boolean toggleMyAudio(boolean enabled) {
        UpimeLog.d(TAG, "start toggleMyAudio: " + enabled);
        // 开/闭麦
        int retValue = mRtcEngine.enableLocalAudio(enabled);
        if (retValue < 0) {
            List<Object> list = new ArrayList<>(2);
            list.add(ConstantMethodID.enableLocalAudio);
            list.add("enableLocalAudio failed : " + retValue);
            updateErrorCodeStats(list);
        }

        ChannelMediaOptions option = new ChannelMediaOptions();
        option.publishMicrophoneTrack = enabled;
        mRtcEngine.updateChannelMediaOptions(option);

        UpimeLog.d(TAG, "end toggleMyAudio: " + enabled + " , result: " + retValue);
        return retValue == 0;
    }

    /**
     * 是否接收指定远端用户的音频流
     * @param userId 用户 ID
     * @param mute  true: 不接收指定用户的音频流
     *              false: 接收指定用户的音频流
     */
    @Override
    public boolean muteRemoteAudioStream(String userId, boolean mute) {
        // userId must parse as an int, otherwise NumberFormatException leaves this method before
        // the SDK call. It returns true even when the SDK call fails; the failure only reaches the
        // error stats.
        UpimeLog.d(TAG,"muteRemoteAudioStream. uid:"+userId+". mute:"+mute);
        int uid = Integer.parseInt(userId);
        int ret = mRtcEngine.muteRemoteAudioStream(uid, mute);
        if(ret < 0){
            List<Object> list = new ArrayList<>(2);
            list.add(ConstantMethodID.muteRemoteAudioStream);
            list.add("muteRemoteAudioStream failed : " + ret);
            updateErrorCodeStats(list);
        }
        return true;
    }

    /**
     * 取消/接收所有音频流。
     */
    @Override
    public boolean muteAllRemoteAudioStream(boolean mute) {
        // Applies to all remote audio at once and returns true whatever the SDK returned; a
        // failure is visible only in the error stats.
        UpimeLog.d(TAG, "start muteAllRemoteAudioStream: " + mute);
        int ret = mRtcEngine.muteAllRemoteAudioStreams(mute);
        if (ret<0){
            List<Object> list = new ArrayList<>(2);
            list.add(ConstantMethodID.muteAllRemoteAudioStream);
            list.add("muteAllRemoteAudioStream failed : " + ret);
            updateErrorCodeStats(list);
        }
        UpimeLog.d(TAG, "end muteAllRemoteAudioStream: " + mute);
        return true;
    }

    /**
     * Switches the video module directly without touching videoInit, and returns true only for a
     * zero SDK code.
     */
    @Override
    public boolean enableVideo(boolean enabled) {
        UpimeLog.d(TAG,"enableVideo : "+enabled);
        int ret = enabled?mRtcEngine.enableVideo():mRtcEngine.disableVideo();
        if (ret<0){
            List<Object> list = new ArrayList<>(2);
            list.add(ConstantMethodID.enableVideo_disableVideo);
            list.add("enableVideo/disableVideo "+enabled+" failed : "+ret);
            updateErrorCodeStats(list);
        }
        return ret == 0;
    }

    /**
     * A customLowResolution wins over the preset index, e.g. a custom 400x300 gives
     * VideoDimensions(400, 300); otherwise lowResolution is mapped by getVideoDimension.
     */
    private VideoEncoderConfiguration.VideoDimensions getLowVideoDimension(){
        if(mConfig.customLowResolution!=null) {
            return new VideoEncoderConfiguration.VideoDimensions(mConfig.customLowResolution.width, mConfig.customLowResolution.height);
        }
        return getVideoDimension(mConfig.lowResolution);
    }

    /**
     * Same rule for the main stream: customHighResolution first, else highResolution mapped by
     * getVideoDimension.
     */
    private VideoEncoderConfiguration.VideoDimensions getHighVideoDimension(){
        if(mConfig.customHighResolution!=null) {
            return new VideoEncoderConfiguration.VideoDimensions(mConfig.customHighResolution.width, mConfig.customHighResolution.height);
        }
        return getVideoDimension(mConfig.highResolution);
    }

    // 将分辨率配置值映射为声网的视频尺寸
    private VideoEncoderConfiguration.VideoDimensions getVideoDimension(int videoDimension){
        // Several indexes share a size: 0 and 5 both give 640x480, 1 and 4 give 480x360, 104 to
        // 106 give 1280x720. Any index not listed, such as 8 or -1, falls back to 320x240, the
        // same as 3.
        switch (videoDimension){
            case 0:
            case 5:
                return VideoEncoderConfiguration.VD_640x480;
            case 1:
            case 4:
                return VideoEncoderConfiguration.VD_480x360;
            case 2:
                return VideoEncoderConfiguration.VD_240x180;
            case 3:
                return VideoEncoderConfiguration.VD_320x240;
            case 6:
                return VideoEncoderConfiguration.VD_960x720;
            case 7:
                return VideoEncoderConfiguration.VD_160x120;

            case 100:
            case 101:
                return VideoEncoderConfiguration.VD_320x180;
            case 102:
            case 103:
                return VideoEncoderConfiguration.VD_640x360;

            case 104:
            case 105:
            case 106:
                return VideoEncoderConfiguration.VD_1280x720;

            default:
                return VideoEncoderConfiguration.VD_320x240;
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // Engine 本地视频开启，关闭，本地画面控制
    // ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean startLocalPreview() {
        // Turns local capture on and starts the preview but does not publish, which is controlled
        // separately through publishCameraTrack. It always returns true; the startPreview result
        // is not checked.
        UpimeLog.d(TAG, "startLocalPreview: " + mLocalUid);
        int ret = mRtcEngine.enableLocalVideo(true);
        if (ret<0){
            List<Object> list = new ArrayList<>(2);
            list.add(ConstantMethodID.enableLocalVideo);
            list.add("startLocalPreview enableLocalVideo failed : " + ret);
            updateErrorCodeStats(list);
        }
        mRtcEngine.startPreview();
        return true;
    }

    @Override
    public boolean stopLocalPreview() {
        UpimeLog.d(TAG, "stopLocalPreview");
        int ret = mRtcEngine.enableLocalVideo(false);
        if (ret<0){
            List<Object> list = new ArrayList<>(2);
            list.add(ConstantMethodID.enableLocalVideo);
            list.add("stopLocalPreview enableLocalVideo failed : " + ret);
            updateErrorCodeStats(list);
        }
        mRtcEngine.stopPreview();
        if (mDetectTimer!=null) {
            mDetectTimer.stopTimer();
        }
        return true;
    }

    /**
     * Stops both capture (enableLocalVideo with the opposite of mute) and sending, while
     * muteLocalVideoStreamOnly keeps the camera running. videoMuted records the requested state
     * whatever the SDK returned, and the method always returns true.
     */
    @Override
    public boolean muteLocalVideoStream(boolean mute) {
        UpimeLog.d(TAG, "start muteLocalVideoStream: "+mute);
        int ret = mRtcEngine.enableLocalVideo(!mute);
        if (ret<0){
            List<Object> list = new ArrayList<>(2);
            list.add(ConstantMethodID.enableLocalVideo);
            list.add("muteLocalVideoStream enableLocalVideo failed : " + ret);
            updateErrorCodeStats(list);
        }
        ret = mRtcEngine.muteLocalVideoStream(mute);
        if (ret<0) {
            List<Object> list = new ArrayList<>(2);
            list.add(ConstantMethodID.muteLocalVideoStream);
            list.add("muteLocalVideoStream muteLocalVideoStream failed : " + ret);
            updateErrorCodeStats(list);
        }
        ChannelMediaOptions option = new ChannelMediaOptions();
        option.publishCameraTrack = !mute;
        mRtcEngine.updateChannelMediaOptions(option);
        videoMuted = mute;
        UpimeLog.d(TAG, "end muteLocalVideoStream: "+mute);
        return true;
    }
    /**
     * Changes only sending and publishCameraTrack, leaving capture and local preview running;
     * toggleMyVideo uses it after setting capture. Always returns true.
     */
    @Override
    public boolean muteLocalVideoStreamOnly(boolean mute) {
        UpimeLog.d(TAG, "start muteLocalVideoStreamOnly : " + mute);
        int ret = mRtcEngine.muteLocalVideoStream(mute);
        if (ret<0){
            List<Object> list = new ArrayList<>(2);
            list.add(ConstantMethodID.muteLocalVideoStream);
            list.add("muteLocalVideoStreamOnly failed : " + ret);
            updateErrorCodeStats(list);
        }
        ChannelMediaOptions option = new ChannelMediaOptions();
        option.publishCameraTrack = !mute;
        mRtcEngine.updateChannelMediaOptions(option);
        videoMuted = mute;
        UpimeLog.d(TAG, "end muteLocalVideoStreamOnly : " + mute);
        return true;
    }
    //设置是否为录播课
    @Override
    public void setRecordClass(boolean recordClass) {
        // Only stores the flag in mRecordClass; nothing in this class reads it back.
        mRecordClass = recordClass;
    }

    /**
     * lighteningContrastLevel is fixed at 2 and the three levels are passed through unchanged. The
     * raw SDK code is returned, so callers see negative codes directly instead of a boolean.
     */
    @Override
    public int setBeautyEffectOptions(boolean enabled, float lighteningLevel, float rednessLevel, float smoothnessLevel) {
        UpimeLog.d(TAG, "setBeautyEffectOptions: "+enabled+" , lighteningLevel: "+lighteningLevel+" , rednessLevel: "+rednessLevel+" ," +
                " smoothnessLevel: "+smoothnessLevel);
        BeautyOptions options = new BeautyOptions();
        options.lighteningContrastLevel = 2;
        options.lighteningLevel = lighteningLevel;
        options.rednessLevel = rednessLevel;
        options.smoothnessLevel = smoothnessLevel;
        int result = mRtcEngine.setBeautyEffectOptions(enabled,options);
        UpimeLog.d(TAG, "setBeautyEffectOptions result: "+result);
        return result;
    }

    /**
     * Mode and level are fixed at 0, so only the on/off flag varies between calls; the raw SDK
     * code is returned.
     */
    @Override
    public int setLowlightEnhanceOptions(boolean enabled) {
        UpimeLog.d(TAG, "setLowlightEnhanceOptions: "+enabled);
        LowLightEnhanceOptions options = new LowLightEnhanceOptions();
        options.lowlightEnhanceMode = 0;
        options.lowlightEnhanceLevel = 0;
        int result = mRtcEngine.setLowlightEnhanceOptions(enabled,options);
        UpimeLog.d(TAG, "setLowlightEnhanceOptions result: "+result);
        return result;
    }

    /**
     * Passes feature code 2 to isFeatureAvailableOnDevice and returns the SDK's answer as is.
     */
    @Override
    public boolean supportVideoBeautyEffect() {
        return mRtcEngine.isFeatureAvailableOnDevice(2);
    }
    /**
     * The angle is placed straight into a JSON parameter string with no range check, e.g. 90
     * produces {"rtc.camera_rotation":90}.
     */
    @Override
    public void rotateCamera(int angle) {
        UpimeLog.d(TAG, "rotateCamera: "+angle);
        mRtcEngine.setParameters("{\"rtc.camera_rotation\":"+angle+"}");
    }


    /**
     * Capture is set first with enableLocalVideo, then muteLocalVideoStreamOnly with the opposite
     * flag keeps sending and publishCameraTrack in step, so enabled=false leaves video neither
     * captured nor published. Closing also stops the detect timer. Always returns true.
     */
    @Override
    public boolean toggleMyVideo(boolean enabled) {
        UpimeLog.d(TAG, "start toggleMyVideo : " + enabled);
        int ret = mRtcEngine.enableLocalVideo(enabled);
        if (ret < 0) {
            List<Object> list = new ArrayList<>(2);
            list.add(ConstantMethodID.enableLocalVideo);
            list.add("enableLocalVideo failed : " + ret);
            updateErrorCodeStats(list);
        }

        this.muteLocalVideoStreamOnly(!enabled);

        UpimeLog.d(TAG, "end toggleMyVideo : " + enabled);
        if (!enabled) {
            if (mDetectTimer!=null) {
                mDetectTimer.stopTimer();
            }
        }

        return true;
    }

    /**
     * Muting also releases the remote view unless the uid was marked by getVideoViewFromFlutter;
     * marked views stay bound until clearMarkViewFromFlutter removes the mark. type only reaches
     * releaseVideoView and the log. uid must parse as an int.
     */
    @Override
    public boolean muteRemoteVideoStream(String uid, boolean mute, int type) {
        UpimeLog.d(TAG,"muteRemoteVideoStream. uid:"+uid+". mute:"+mute+". streamType: "+type);
        int remoteCameraUid = Integer.parseInt(uid);
        int ret = mRtcEngine.muteRemoteVideoStream(remoteCameraUid, mute);
        if (ret < 0) {
            List<Object> list = new ArrayList<>(2);
            list.add(ConstantMethodID.muteRemoteVideoStream);
            list.add("muteRemoteVideoStream failed : " + ret);
            updateErrorCodeStats(list);
        }
        if(mute) {
            if(!mSetVideoUids.contains(uid)) {
                UpimeLog.i(TAG, "muteRemoteVideoStream releaseVideoView. uid:" + uid+". streamType: "+type);
                releaseVideoView(uid,type);
            }
        }
        return ret == 0;
    }

    /**
     * Removes the mark set by getVideoViewFromFlutter, so a later muteRemoteVideoStream(uid, true)
     * releases that view again.
     */
    @Override
    public void clearMarkViewFromFlutter(String uid) {
        mSetVideoUids.remove(uid);
    }

    /**
     * Applies to all remote video at once and returns true only for a zero SDK code.
     */
    @Override
    public boolean muteAllRemoteVideoStream(boolean mute) {
        UpimeLog.d(TAG,"muteAllRemoteVideoStream: "+mute);
        int ret = mRtcEngine.muteAllRemoteVideoStreams(mute);
        if (ret<0){
            List<Object> list = new ArrayList<>(2);
            list.add(ConstantMethodID.muteAllRemoteVideoStream);
            list.add("muteAllRemoteVideoStream failed : " + ret);
            updateErrorCodeStats(list);
        }
        return ret == 0;
    }

    /**
     * Type 0 asks for the high stream and 1 for the low stream; any other type makes no SDK call
     * and leaves ret at 0. The method always returns true.
     */
    @Override
    public boolean setRemoteVideoStreamType(String uid, int type) {
        UpimeLog.d(TAG,"setRemoteVideoStreamType. uid:"+uid+". type:"+type);
        int remoteCameraUid = Integer.parseInt(uid);
        int ret = 0;
        if(type== 0) {
            ret = mRtcEngine.setRemoteVideoStreamType(remoteCameraUid,  Constants.VIDEO_STREAM_HIGH);
        } else if(type== 1) {
            ret = mRtcEngine.setRemoteVideoStreamType(remoteCameraUid, Constants.VIDEO_STREAM_LOW);
        }
        if (ret<0){
            List<Object> list = new ArrayList<>(2);
            list.add(ConstantMethodID.setRemoteVideoStreamType);
            list.add("setRemoteVideoStreamType failed : " + ret);
            updateErrorCodeStats(list);
        }
        return true;
    }

    /**
     * "local" is an alias for mLocalUid. The local mirror flag is kept in mCurrentLocalMirror and
     * remote ones in mRemoteMirrorMap, so createLocalView, createRemoteView and setRenderMode can
     * apply them again later. Render mode is set to hidden here whatever mode was in use. Always
     * returns true.
     */
    @Override
    public boolean setMirror(String uid,boolean mirror,int type) {
        UpimeLog.d(TAG,"setMirror. uid:"+uid+". mirror:"+mirror);
        if ("local".equals(uid)) {
            uid = mLocalUid;
            mCurrentLocalMirror = mirror;
        } else {
            mRemoteMirrorMap.put(uid,mirror);
        }

        // Covers callers that pass the local uid itself instead of "local", so both spellings
        // update mCurrentLocalMirror.
        if (!TextUtils.isEmpty(mLocalUid) && mLocalUid.equals(uid)) {
            mCurrentLocalMirror = mirror;
        }
        // For any uid other than the local one, Integer.valueOf must parse it; a non-numeric uid
        // throws here.
        if (mLocalUid.equals(uid)) {
            mRtcEngine.setLocalRenderMode(Constants.RENDER_MODE_HIDDEN, mCurrentLocalMirror ? Constants.VIDEO_MIRROR_MODE_ENABLED : Constants.VIDEO_MIRROR_MODE_DISABLED);
        } else {
            mRtcEngine.setRemoteRenderMode(Integer.valueOf(uid), Constants.RENDER_MODE_HIDDEN, mirror ? Constants.VIDEO_MIRROR_MODE_ENABLED : Constants.VIDEO_MIRROR_MODE_DISABLED);
        }

        return true;
    }

    /**
     * Mode 1 selects fit and every other value hidden. Nothing is applied unless findVideoView
     * already holds a view for the uid; the mode is not stored, so a call made before the view
     * exists has no effect. Always returns true.
     */
    @Override
    public boolean setRenderMode(String uid,int mode,int type) {
        UpimeLog.d(TAG,"start setRenderMode. uid:"+uid+". mode:"+mode);
        if ("local".equals(uid)) {
            uid = mLocalUid;
        }

        View view = findVideoView(uid);
        if (view!=null) {
            int renderMode = mode == 1 ? Constants.RENDER_MODE_FIT : Constants.RENDER_MODE_HIDDEN;
            if (uid.equals(mLocalUid)) {
                UpimeLog.d(TAG, "start setLocalRenderMode. uid:" + uid + ". mode:" + renderMode + ". mCurrentLocalMirror: " + mCurrentLocalMirror);
                int ret = mRtcEngine.setLocalRenderMode(
                        renderMode,//视频显示模式。
                        mCurrentLocalMirror ? Constants.VIDEO_MIRROR_MODE_ENABLED : Constants.VIDEO_MIRROR_MODE_DISABLED);
                if (ret<0){
                    List<Object> list = new ArrayList<>(2);
                    list.add(ConstantMethodID.setLocalRenderMode);
                    list.add("setRenderMode setLocalRenderMode failed : " + ret);
                    updateErrorCodeStats(list);
                }
            } else {
                int remoteUid = Integer.valueOf(uid);
                // A remote uid without a stored mirror entry is rendered unmirrored.
                boolean cachemirror = false;
                if (mRemoteMirrorMap.get(uid) != null) {
                    cachemirror = mRemoteMirrorMap.get(uid);
                }
                UpimeLog.d(TAG, "start setRemoteRenderMode. uid:" + uid + ". mode:" + renderMode +" ,cachemirror: "+cachemirror);
                int ret = mRtcEngine.setRemoteRenderMode(
                        remoteUid,//用户ID
                        renderMode,//视频显示模式。
                        cachemirror ? Constants.VIDEO_MIRROR_MODE_ENABLED : Constants.VIDEO_MIRROR_MODE_DISABLED
                );
                if (ret<0){
                    List<Object> list = new ArrayList<>(2);
                    list.add(ConstantMethodID.setRemoteRenderMode);
                    list.add("setRenderMode setRemoteRenderMode failed : " + ret);
                    updateErrorCodeStats(list);
                }
            }
        }
        UpimeLog.d(TAG,"end setRenderMode. uid:"+uid+". mode:"+mode);
        return true;
    }

    /**
     * 回收时需要设置 view 为null（用于关闭房间时）
     * @param uid 用户 ID
     */
    @Override
    public void releaseVideoView(String uid,int type) {
        // The uid is always treated as remote: one that does not parse, such as "local", is logged
        // and nothing is released. type is only logged.
        UpimeLog.d(TAG, "releaseVideoView. uid:"+uid+" , streamType: "+type);
        int userid = 0;
        try{
            userid = Integer.parseInt(uid);
            releaseRemoteVideoView(userid);
        }catch (Exception e){
            UpimeLog.e(TAG,"releaseVideoView error: "+e.toString());
        }
    }

    /**
     * Maps "local" to mLocalUid and always asks BaseEngine for stream type 0, whatever type was
     * passed in; the lookup or creation of the view is left to BaseEngine.
     */
    @Override
    public View getVideoView(String uid,int type) {
        UpimeLog.d(TAG, "start getVideoView. uid:" + uid);
        if ("local".equals(uid)) {
            uid = mLocalUid;
        }
        View view = super.getVideoView(uid ,0);
        UpimeLog.d(TAG, "end getVideoView. uid:" + uid);
        return view;
    }

    /**
     * Marks the uid before fetching its view so that muteRemoteVideoStream does not release a view
     * requested this way.
     */
    @Override
    public View getVideoViewFromFlutter(String uid,int type) {
        mSetVideoUids.add(uid);
        return getVideoView(uid,type);
    }

    /**
     * Always returns a new TextureView, but binds it to the engine only when mLocalUid is a
     * non-empty integer string; otherwise the view is returned unbound and only an error or note
     * is logged. The stored local mirror flag is applied right after binding.
     */
    @Override
    protected View createLocalView() {
        UpimeLog.d(TAG, "start createLocalView: " + mLocalUid);
        // 创建一个 TextureView 显示本地预览视频
        TextureView textureView = new TextureView(mContext);
        if (!TextUtils.isEmpty(mLocalUid)) {
            try {
                int uid = Integer.parseInt(mLocalUid);
                VideoCanvas videoCanvas = new VideoCanvas(
                        textureView,//指定用 TextureView 来显示视频画面
                        Constants.RENDER_MODE_HIDDEN,//视频显示模式
                        uid);

                videoCanvas.setupMode = 1;
                mRtcEngine.setupLocalVideo(videoCanvas);

                // 通过该方法进行本地渲染镜像模式的设置。
                mRtcEngine.setLocalRenderMode(Constants.RENDER_MODE_HIDDEN, mCurrentLocalMirror ? Constants.VIDEO_MIRROR_MODE_ENABLED : Constants.VIDEO_MIRROR_MODE_DISABLED);

            }catch (NumberFormatException e){
                UpimeLog.e(TAG,"numberFormatException: "+e.toString());
            }
        } else {
            UpimeLog.d(TAG,"createLocalView mLocalUid is null.");
        }

        UpimeLog.d(TAG, "end createLocalView: " + mLocalUid);
        return textureView;
    }

    /**
     * Always returns a new TextureView; a uid that does not parse is logged and the view stays
     * unbound. Only the fit branch checks the setupRemoteVideo result. When a mirror flag was
     * stored for this uid, it is applied right after binding through setRemoteRenderMode with
     * hidden mode.
     */
    @Override
    protected View createRemoteView(String uid) {
        UpimeLog.d(TAG, "start createRemoteView. uid:" + uid);
        // 创建一个 TextureView 显示远端视频
        TextureView textureView = new TextureView(mContext);

        try {
            int remoteUid = Integer.parseInt(uid);
            // && binds tighter than ||, so this reads (uid 10 or 11) or uid 8; e.g. 8, 10 and 11
            // are rendered with fit, and 9 or 12 with hidden.
            if(remoteUid<=11&&remoteUid>=10||remoteUid==8) {//这些 uid 以适应模式渲染
                int ret = mRtcEngine.setupRemoteVideo(new VideoCanvas(
                        textureView,//指定用 TextureView 来显示视频画面
                        Constants.RENDER_MODE_FIT,//视频显示模式
                        remoteUid));
                if (ret<0){
                    List<Object> list = new ArrayList<>(2);
                    list.add(ConstantMethodID.setupRemoteVideo);
                    list.add("createRemoteView setupRemoteVideo failed : " + ret);
                    updateErrorCodeStats(list);
                }
            } else{
                mRtcEngine.setupRemoteVideo(new VideoCanvas(
                        textureView,//指定用 TextureView 来显示视频画面
                        Constants.RENDER_MODE_HIDDEN,//视频显示模式
                        remoteUid));
            }

            if (mRemoteMirrorMap.get(uid) != null) {
                UpimeLog.d(TAG, "createRemoteView setupRemoteVideo. uid:" + uid + " , id: " + remoteUid + " , mirror: "+mRemoteMirrorMap.get(remoteUid));
                mRtcEngine.setRemoteRenderMode(remoteUid, Constants.RENDER_MODE_HIDDEN, Boolean.TRUE.equals(mRemoteMirrorMap.get(uid)) ? Constants.VIDEO_MIRROR_MODE_ENABLED : Constants.VIDEO_MIRROR_MODE_DISABLED);
            }
        }catch (NumberFormatException e){
            UpimeLog.e(TAG,"numberFormatException: "+e.toString());
        }
        UpimeLog.d(TAG, "end createRemoteView. uid:" + uid);
        return textureView;
    }

    /**
     * The SDK call toggles between cameras rather than choosing one, which is why mIsFrontCamera
     * must follow every switch; calling with the side already recorded does nothing. Always
     * returns true.
     */
    @Override
    public boolean switchCamera(boolean toFront) {
        UpimeLog.d(TAG, "switchCamera. toFront:"+toFront+ " ,mIsFrontCamera: "+mIsFrontCamera);
        if (mIsFrontCamera != toFront) {
            mRtcEngine.switchCamera();
            mIsFrontCamera = toFront;
        }

        return true;
    }

    /**
     * 200 is passed when enabled and 100 otherwise, 100 being the SDK's unchanged capture level,
     * so disabling restores the original signal volume.
     */
    @Override
    public void enableVolumeGain(boolean enable) {
        //设置采集信号音量。声音信号采集完毕后，根据该方法设置的采集音量进行音量放大或缩小。
        mRtcEngine.adjustRecordingSignalVolume(enable?200:100);
    }

    /**
     * Leaves only the main channel; the joinEx channel is left separately through leaveExtRoom.
     */
    @Override
    public void leave() {
        UpimeLog.d(TAG, "leave.");
        mRtcEngine.leaveChannel();
    }

    /**
     * BaseEngine's release runs first. If an engine exists it is left, destroyed and set to null,
     * and the handler receives what 1002 with arg1 0, the same message onLeaveChannel sends. The
     * detect timer is stopped and dropped and all Flutter view marks are cleared; initEngine must
     * run again before other calls.
     */
    @Override
    public void releaseEngine(){
        UpimeLog.d(TAG, "releaseEngine: "+mRtcEngine);
        super.releaseEngine();
        videoInit = false;
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
            RtcEngine.destroy();
            mRtcEngine = null;
            mRtcEngineEx = null;
            if(mCallBackHandler!=null){
                Message message = new Message();
                message.what = 1002;
                message.arg1 = 0;
                mCallBackHandler.sendMessage(message);
            }
        }

        if (mDetectTimer!=null) {
            mDetectTimer.stopTimer();
            mDetectTimer=null;
        }

        mSetVideoUids.clear();
    }

    /**
     * Resets videoInit and calls the static RtcEngine.destroy; unlike releaseEngine it neither
     * leaves the channel, notifies the handler nor sets mRtcEngine to null.
     */
    @Override
    public void destroy() {
        UpimeLog.d(TAG, "destroy.");
        videoInit = false;
        RtcEngine.destroy();
    }

    /**
     * Handler for the main channel, attached in setupRtcEngine. Each callback turns SDK data into
     * BaseEngine updates (network, device, volume, error and connect stats) or handler messages,
     * and the face and connection callbacks also start, stop or disable mDetectTimer.
     */
    private IRtcEngineEventHandler eventHandler = new IRtcEngineEventHandler() {

        // Maps the SDK quality scale to the app's: 1 and any value not listed stay 1, 2 and 3 pass
        // through, 4 and 5 both become 4, and 6 becomes 5.
        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            Integer quality = 1;
            int networkQuality = 0;
            // If only one direction is non-zero it is used, if both are, the larger one; both zero
            // returns without reporting. E.g. tx 2 and rx 5 give 5, which is then reported as 4.
            if(txQuality==0&&rxQuality!=0) {
                networkQuality = rxQuality;
            } else if(txQuality!=0&&rxQuality==0) {
                networkQuality = txQuality;
            }
            if(txQuality!=0&&rxQuality!=0) {
                networkQuality = txQuality>rxQuality?txQuality:rxQuality;
            } else if(txQuality==0&&rxQuality==0) {
                return;
            }

            // 将 SDK 的网络质量等级映射为应用内的等级
            if (networkQuality == 2) {
                quality = 2;
            } else if (networkQuality == 3) {
                quality = 3;
            } else if (networkQuality == 4 || networkQuality == 5) {
                quality = 4;
            } else if (networkQuality == 6) {
                quality = 5;
            }
            // uid 0 marks the local user, whose level is stored twice, under mLocalUid and under
            // "0", so readers using either key see it.
            if(uid==0) {//本地网络
                updateNetworkStats(mLocalUid, quality);
                updateNetworkStats(String.valueOf(0), quality);
            } else {//远端网络
                updateNetworkStats(String.valueOf(uid), quality);
            }
        }

        // Device slot 1 is used for the microphone here and slot 2 for the camera below. Only
        // state 3 reports the SDK error code; every other state reports 0, replacing any earlier
        // error.
        @Override
        public void onLocalAudioStateChanged(int state, int error) {
            /*
            states 说明
            0	未采集	初始状态。
            1	麦克风采集录制中	录制设备已启动并开始录制音频。
            3	麦克风采集录制失败	麦克风启动录制音频失败。您可以通过 error 确定失败原因。
             */
            if (state == 3) {
                List<Object> list = new ArrayList<>(2);
                list.add(1);
                list.add(error);
                updateDeviceCodeStats(list);
            } else {
                List<Object> list = new ArrayList<>(2);
                list.add(1);
                list.add(0);
                updateDeviceCodeStats(list);
            }

            UpimeLog.i(TAG, "onLocalAudioStateChanged state: " + state + " , error: " + error);
        }

        // The same two-element device report as for audio, for slot 2: state 3 sends the error
        // code, every other state sends 0.
        @Override
        public void onLocalVideoStateChanged(
                Constants.VideoSourceType source,
                int _state,
                int error) {
            super.onLocalVideoStateChanged(source, _state, error);

            /*
            states 说明
            0	未采集	初始状态。
            1	摄像头采集录制中	已连接到摄像头设备
            3	摄像头采集录制失败	摄像头无法启动。您可以通过判断错误代码来确定出现该问题的原因。
             */
            if (_state == 3) {
                List<Object> list = new ArrayList<>(2);
                list.add(2);
                list.add(error);
                updateDeviceCodeStats(list);
            } else {
                List<Object> list = new ArrayList<>(2);
                list.add(2);
                list.add(0);
                updateDeviceCodeStats(list);
            }

            UpimeLog.i(TAG, "onLocalVideoStateChanged state: " + _state + " , error: " + error);
        }

        // Builds a level from its own thresholds instead of the SDK quality value, using the
        // larger of total and app CPU and the larger of tx and rx packet loss, and sends it with
        // delay, CPU, loss and mClassCode.
        @Override
        public void onRtcStats(RtcStats stats) {
            super.onRtcStats(stats);

            // Both CPU values are multiplied by 100 and truncated to int, e.g. 0.237 becomes 23.
            int cpuTotalUsage = (int) (stats.cpuTotalUsage * 100);
            int appCpu = (int) (stats.cpuAppUsage *100);
            cpuTotalUsage = (cpuTotalUsage < appCpu) ? appCpu : cpuTotalUsage;

            int txPacketLossRate = stats.txPacketLossRate;
            int rxPacketLossRate = stats.rxPacketLossRate;
            txPacketLossRate = (txPacketLossRate < rxPacketLossRate) ? rxPacketLossRate : txPacketLossRate;

            int lastmileDelay = stats.lastmileDelay;

            int networkQuality = 1;

            //延迟超过 50ms、100ms、150ms，丢包率超过 10、20、30 时，等级各加一
            if(lastmileDelay>50) {
                networkQuality = 2;
            }

            if(lastmileDelay>100) {
                networkQuality++;
            }

            if(lastmileDelay>150) {
                networkQuality++;
            }

            if(txPacketLossRate>10) {
                networkQuality++;
            }

            if(txPacketLossRate>20) {
                networkQuality++;
            }

            if(txPacketLossRate>30) {
                networkQuality++;
            }

            if(networkQuality>2)
                UpimeLog.d(TAG, "networkQuality--" + networkQuality);

            // Sent as strings in a fixed order that the receiver depends on: level, delay, CPU,
            // loss, then mClassCode.
            List<Object> list = new ArrayList<>();
            list.add(""+networkQuality);
            list.add(""+lastmileDelay);
            list.add(""+cpuTotalUsage);
            list.add(""+txPacketLossRate);
            list.add(mClassCode);
            updateNetworkStats(list);
        }

        // Volume is scaled from 0 to 255 down to 0 to 100 with integer division, e.g. 128 gives
        // 12800 / 255 = 50. Entries are keyed by uid string, so a repeated uid keeps its last
        // value, and an empty speaker array sends nothing.
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            Map<String,Integer> map = new HashMap<>();
            for (AudioVolumeInfo aInfo : speakers) {
                int uid = aInfo.uid;//speaker number
                int volume = (aInfo.volume * 100 / 255);//speaker volume
                map.put(Integer.toString(uid), volume);
            }

            if(!map.isEmpty()) {
                updateVolumeStats(map);
            }
        }

        /*
        在直播频道内，当用户角色发生改变时（例如举手上麦或下麦），会触发该回调。
        参数	描述
        oldRole	切换前用户的角色。
        newRole	切换后用户的角色。
        newRoleOptions	直播新角色的详细信息，详见 ClientRoleOptions 。
         */
        @Override
        public void onClientRoleChanged(int oldRole, int newRole, ClientRoleOptions newRoleOptions) {
            // SDK role 1 becomes 0 and 2 becomes 1, matching mConfig.role in toggleMyRole where 0
            // is broadcaster; any other SDK value leaves that arg at the Message default of 0.
            if(mCallBackHandler!=null){
                Message message = new Message();
                message.what = 1001;

                if(oldRole == 1) {
                    message.arg1 = 0;//主播
                } else if(oldRole == 2) {
                    message.arg1 = 1;//观众
                }

                if(newRole == 1) {
                    message.arg2 = 0;//主播
                } else if(newRole == 2) {
                    message.arg2 = 1;//观众
                }
                mCallBackHandler.sendMessage(message);
            }
            UpimeLog.d(TAG, "onClientRoleChanged: "+ oldRole + " , newRole: " + newRole);
        }

        /*
        SDK运行时发生错误的回调。
        参数
        err	错误码
         */
        @Override
        public void onError(int err) {
            // Every error is recorded under ERRORING; only error 18 additionally sends what 1002
            // with the error code in arg1, which distinguishes it from the arg1 0 sent on leave
            // and release.
            int iRet = ConstantMethodID.ERRORING;

            List<Object> list = new ArrayList<>(2);
            list.add(iRet);
            list.add("onError: " + err);
            updateErrorCodeStats(list);
            UpimeLog.e(TAG, "onError: " + err + ". Refer to (https://docs.agora.io/cn/Video/API%20Reference/java/index.html)");

            if(err == 18){
                if(mCallBackHandler!=null){
                    Message message = new Message();
                    message.what = 1002;
                    message.arg1 = err;
                    mCallBackHandler.sendMessage(message);
                }
            }
        }

        /**
         * 成功加入频道后触发的回调。
         */
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // Only logs; the join result is reported to mChannelListener from
            // onConnectionStateChanged instead.
            UpimeLog.d(TAG, String.format("onJoinChannelSuccess. channel:%s, uid:%d", channel, uid));
        }

        /**
         * 当 SDK 与服务器连接状态改变时，会收到该回调。
         */
        @Override
        public void onConnectionStateChanged(
                int state,
                int reason
        ) {
            // Unlike the joinEx listener, mChannelListener hears every FAILED and CONNECTED state,
            // including those after a reconnect. FAILED, RECONNECTING and DISCONNECTED stop
            // mDetectTimer and set isDisabled, and only CONNECTED clears it again, so face
            // detection pauses while the link is down.
            UpimeLog.d(TAG, String.format("onConnectionStateChanged. state:%s, reason:%d ", state, reason));
            if (Constants.CONNECTION_STATE_FAILED == state) {
                List<Object> list = new ArrayList<>(2);
                list.add(ConstantMethodID.onConnectionStateChanged);
                list.add("onConnectionStateChanged failed state:  " + state + " , reason： " + reason);
                updateErrorCodeStats(list);

                if (mDetectTimer!=null) {
                    mDetectTimer.stopTimer();
                    mDetectTimer.isDisabled = true;
                }

                if (mChannelListener!=null) mChannelListener.onFailed(state);

                // Only reason 19 adds connect status 1019 on top of the failure report.
                if (19 == reason) {
                    updateConnectStats(1019);
                }

                UpimeLog.d(TAG, "onConnectionStateChanged FAILED.");

            } else if (Constants.CONNECTION_STATE_CONNECTED == state) {
                if (mDetectTimer!=null) {
                    mDetectTimer.isDisabled = false;
                }
                if (mChannelListener!=null) mChannelListener.onSuccess();

                // A fresh connection reports connect status 1001 and resets both local network
                // entries to level 1 until the next onNetworkQuality arrives.
                updateConnectStats(1001);
                updateNetworkStats(mLocalUid, 1);
                updateNetworkStats(String.valueOf(0), 1);

                UpimeLog.d(TAG, "onConnectionStateChanged CONNECTED");

            } else if (Constants.CONNECTION_STATE_RECONNECTING == state) {
                if (mDetectTimer!=null) {
                    mDetectTimer.stopTimer();
                    mDetectTimer.isDisabled = true;
                }

                // Reconnecting reports connect status 1002; disconnecting below reports no connect
                // status.
                updateConnectStats(1002);

                UpimeLog.d(TAG, "onConnectionStateChanged RECONNECTING");
            } else if (Constants.CONNECTION_STATE_DISCONNECTED == state) {
                if (mDetectTimer!=null) {
                    mDetectTimer.stopTimer();
                    mDetectTimer.isDisabled = true;
                }

                UpimeLog.d(TAG, "onConnectionStateChanged DISCONNECTED");
            }
        }

        /**
         * 远端用户或主播加入当前频道的回调。
         */
        @Override
        public void onUserJoined(int uid, int elapsed) {
            // Only logs the join; remote views are created on demand through getVideoView.
            UpimeLog.d(TAG, String.format("onUserJoined. uid:%d", uid)+" mRtcEngine: "+this);
        }

        /**
         * 远端用户离开当前频道的回调；掉线时将其网络状态标记为断开。
         */
        @Override
        public void onUserOffline(int uid, int reason) {
            // Only reason 1 marks the uid's network level as 5, the level onNetworkQuality gives
            // for SDK quality 6; other reasons leave the stored level unchanged.
            UpimeLog.d(TAG, String.format("onUserOffline. uid:%d. reason:%d", uid, reason));
            if (reason == 1)
                updateNetworkStats(String.valueOf(uid), 5);
        }

        /**
         * 远端视频状态发生改变时回调此函数。
         */
        @Override
        public void onRemoteVideoStateChanged(
                int uid,
                int state,
                int reason,
                int elapsed
        ) {
            UpimeLog.d(TAG, String.format("onRemoteVideoStateChanged. uid:%d. state:%d, reason:%d", uid, state, reason));
        }

        /**
         * 远端音频状态发生改变时回调此函数。
         */
        @Override
        public void onRemoteAudioStateChanged(
                int uid,
                int state,
                int reason,
                int elapsed
        ) {
            UpimeLog.d(TAG, String.format("onRemoteAudioStateChanged. uid:%d. state:%d, reason:%d", uid, state, reason));
        }

        /**
         * 该回调在 SDK 需要 App 开始渲染远端视频时触发。
         * @param uid 首帧视频的用户 ID
         * @param width 视频流宽（px）
         * @param height 视频流高 (px)
         * @param elapsed 从本地用户调用 JoinChannel 到该回调被触发的延迟（毫秒）
         */
        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            // This event is sent through updateErrorCodeStats under its own method id, so that
            // stats channel carries this event as well as failures.
            UpimeLog.d(TAG, String.format("onFirstRemoteVideoFrame. uid:%d", uid));

            List<Object> list = new ArrayList<>(2);
            list.add(ConstantMethodID.onFirstRemoteVideoFrame);
            list.add(String.format("onFirstRemoteVideoFrame. uid:%d", uid));
            updateErrorCodeStats(list);
        }

        /**
         * 本地用户离开当前频道后调用此函数。
         */
        @Override
        public void onLeaveChannel(RtcStats stats) {
            // Sends what 1002 with arg1 0, the same message releaseEngine sends; leaving the
            // joinEx channel is reported by the inline handler instead.
            UpimeLog.d(TAG, "onLeaveChannel.");
            if(mCallBackHandler!=null){
                Message message = new Message();
                message.what = 1002;
                message.arg1 = 0;
                mCallBackHandler.sendMessage(message);
            }
        }

        // Same rule as the joinEx handler: an empty face list starts the detect timer and any face
        // stops it.
        @Override
        public void onFacePositionChanged(int imageWidth, int imageHeight, AgoraFacePositionInfo[] vecRectangle) {
            if (mDetectTimer!=null) {
                if (vecRectangle.length == 0) {
                    mDetectTimer.startTimer();
                } else {
                    mDetectTimer.stopTimer();
                }
            }
        }

        @Override
        public void onSnapshotTaken(int uid, String filePath, int width, int height, int errCode) {
            UpimeLog.i(TAG, "onSnapshotTaken uid: " + uid + " , filePath: " + filePath + " , width: " + width
                    + " , height: " + height + " , errCode: " + errCode);
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
        }
    };

    /**
     * Registered only when avatar detection is enabled. onCaptureVideoFrame passes primary and
     * secondary camera frames, together with mCallBackHandler, to mDetectTimer.captureVideoFrame;
     * every other callback returns false and the configuration getters return 0 or false.
     */
    private IVideoFrameObserver iVideoFrameObserver = new IVideoFrameObserver() {
        @Override
        public boolean onCaptureVideoFrame(int sourceType, VideoFrame videoFrame) {
            if (sourceType == Constants.VideoSourceType.VIDEO_SOURCE_CAMERA_PRIMARY.getValue()
                    ||sourceType == Constants.VideoSourceType.VIDEO_SOURCE_CAMERA_SECONDARY.getValue()) {
                mDetectTimer.captureVideoFrame(mCallBackHandler, videoFrame);
            }
            return false;
        }

        @Override
        public boolean onPreEncodeVideoFrame(int sourceType, VideoFrame videoFrame) {
            return false;
        }

        @Override
        public boolean onMediaPlayerVideoFrame(VideoFrame videoFrame, int mediaPlayerId) {
            return false;
        }

        @Override
        public boolean onRenderVideoFrame(String channelId, int uid, VideoFrame videoFrame) {
            return false;
        }

        @Override
        public int getVideoFrameProcessMode() {
            return 0;
        }

        @Override
        public int getVideoFormatPreference() {
            return 0;
        }

        @Override
        public boolean getRotationApplied() {
            return false;
        }

        @Override
        public boolean getMirrorApplied() {
            return false;
        }

        @Override
        public int getObservedFramePosition() {
            return 0;
        }
    };

    /**
     * Binds a null view for the uid, which clears the SDK's render target, using fit for uids 10
     * and 11 and hidden for all others, and then drops the cached view through removeVideoView.
     */
    private void releaseRemoteVideoView(int uid){
        UpimeLog.d(TAG, "releaseRemoteVideoView uid:"+uid);
        int ret=0;
        if(uid<=11&&uid>=10) {
            ret = mRtcEngine.setupRemoteVideo(new VideoCanvas(
                    null,//null表示清除渲染视图缓存
                    Constants.RENDER_MODE_FIT,//视频显示模式
                    uid));
        } else {
            ret = mRtcEngine.setupRemoteVideo(new VideoCanvas(
                    null,
                    Constants.RENDER_MODE_HIDDEN,//视频显示模式
                    uid));
        }
        removeVideoView(String.valueOf(uid));
        UpimeLog.d(TAG, "releaseRemoteVideoView. uid:" + uid+". result: "+ret);
    }

    /**
     * Clears the local render target by binding a null view, then drops the cached view for that
     * uid through removeVideoView.
     */
    private void releaseLocalVideoView(int uid){
        UpimeLog.d(TAG, "releaseLocalVideoView uid:"+uid);
        int ret = mRtcEngine.setupLocalVideo(new VideoCanvas(null,Constants.RENDER_MODE_HIDDEN,uid));
        removeVideoView(String.valueOf(uid));
        UpimeLog.d(TAG, "releaseLocalVideoView. uid:" + uid+". result: "+ret);
    }

    /**
     * When isAgora3A2026 holds, only the sf noise parameters from applySfNsDetails are written.
     * Otherwise legacy ANS is switched on in both branches, and enable chooses between two full
     * sets of mode and nsng values, each call overwriting every key the other set writes.
     */
    @Override
    public void enableAiAns(boolean enable) {
        UpimeLog.i(TAG, "enableAiAns: " + enable
                + " agora3AVersion=" + currentAgora3AVersion());

        if (isAgora3A2026()) {
            applySfNsDetails(enable);
            return;
        }

        if (enable){
            mRtcEngine.setParameters("{\"che.audio.ans.enable\":true}");

            mRtcEngine.setParameters("{\"che.audio.ains_mode\":2}");
            mRtcEngine.setParameters("{\"che.audio.nsng.lowerBound\":10}");
            mRtcEngine.setParameters("{\"che.audio.nsng.lowerMask\":0}");
            mRtcEngine.setParameters("{\"che.audio.nsng.statisticalbound\":0}");

            mRtcEngine.setParameters("{\"che.audio.nsng.finallowermask\":0}");
            mRtcEngine.setParameters("{\"che.audio.nsng.enhfactorstastical\":200}");

        } else {
            mRtcEngine.setParameters("{\"che.audio.ans.enable\":true}");


            mRtcEngine.setParameters("{\"che.audio.ains_mode\":0}");
            mRtcEngine.setParameters("{\"che.audio.nsng.lowerBound\":80}");
            mRtcEngine.setParameters("{\"che.audio.nsng.lowerMask\":50}");
            mRtcEngine.setParameters("{\"che.audio.nsng.statisticalbound\":5}");

            mRtcEngine.setParameters("{\"che.audio.nsng.finallowermask\":30}");
            mRtcEngine.setParameters("{\"che.audio.nsng.enhfactorstastical\":200}");
        }
    }

    /**
     * On the version-1 path this does nothing, since noise suppression there is governed by
     * che.audio.sf.nsEnable, set once in applySfSwitchesOnce; otherwise it switches legacy ANS
     * off.
     */
    @Override
    public void disableAns() {
        UpimeLog.i(TAG, "disableAns. agora3AVersion=" + currentAgora3AVersion());

        if (isAgora3A2026()) {
            return;
        }

        mRtcEngine.setParameters("{\"che.audio.ans.enable\":false}");
    }

    /**
     * A missing mConfig counts as version 0, which selects the legacy path.
     */
    private int currentAgora3AVersion() {
        return (mConfig == null) ? 0
                : mConfig.agora3AVersion;
    }

    /**
     * A missing mConfig counts as AEC version 0, so AEC stays on with the version-0 parameter set.
     */
    private int currentAgoraAECVersion() {
        return (mConfig == null) ? 0
                : mConfig.agoraAECVersion;
    }

    /**
     * Only 1 selects the newer sf path. 0 stays legacy without a warning, while any other value,
     * e.g. 2, is logged as unsupported and treated as legacy.
     */
    private boolean isAgora3A2026() {
        int version = currentAgora3AVersion();
        if (version == 1) {
            return true;
        }

        if (version != 0) {
            UpimeLog.w(TAG, "unsupported agora3AVersion=" + version
                    + ", fallback to legacy");
        }
        return false;
    }

    /**
     * AEC version 2 is the only value applySfSwitchesOnce treats as AEC off; 0, 1 and any other
     * value leave it on.
     */
    private boolean isAgoraAecOff() {
        return currentAgoraAECVersion() == 2;
    }

    /**
     * Called once from initEngine after setupAudio. With noise suppression and AEC both off, sf is
     * disabled and both sub-switches are set to 0. Otherwise sf is on, nsEnable follows enableAns,
     * nlpEnable follows AEC, and the AEC detail parameters are written only with AEC on. E.g.
     * enableAns true with AEC version 2 gives sf on, ns 1, nlp 0 and no detail parameters.
     */
    private void applySfSwitchesOnce() {
        UpimeLog.i(TAG, "applySfSwitchesOnce agora3AVersion="
                + currentAgora3AVersion()
                + " agoraAECVersion=" + currentAgoraAECVersion()
                + " enableAns=" + (mConfig != null && mConfig.enableAns));
        // Legacy configurations and a missing engine skip every sf parameter, so they keep the
        // SDK's settings.
        if (!isAgora3A2026() || mRtcEngine == null) {
            UpimeLog.i(TAG, "applySfSwitchesOnce skip");
            return;
        }

        boolean nsOn = (mConfig != null && mConfig.enableAns);
        boolean agoraAecOff = isAgoraAecOff();
        boolean aecOn = !agoraAecOff;
        UpimeLog.i(TAG, "applySfSwitchesOnce nsOn=" + nsOn + " aecOn=" + aecOn);

        // 声网 AEC 关闭且不降噪时，整体关闭 SF。
        if (!nsOn && agoraAecOff) {
            setSfEnabled(false);
            applySfNsEnable(false);
            applySfNlpEnable(false);
            return;
        }

        setSfEnabled(true);
        applySfNsEnable(nsOn);
        applySfNlpEnable(aecOn);

        // AEC 关闭时不应用 AEC 细节参数。
        if (!agoraAecOff) {
            applySfAecDetails();
        }
    }

    /**
     * Writes 1 or 0 to che.audio.sf.nsEnable; the value is numeric, while setSfEnabled writes a
     * JSON boolean.
     */
    private void applySfNsEnable(boolean nsOn) {
        UpimeLog.i(TAG, "applySfNsEnable nsOn=" + nsOn);
        if (nsOn) {
            mRtcEngine.setParameters("{\"che.audio.sf.nsEnable\":1}");
        } else {
            mRtcEngine.setParameters("{\"che.audio.sf.nsEnable\":0}");
        }
    }

    /**
     * Writes 1 or 0 to che.audio.sf.nlpEnable; applySfSwitchesOnce passes whether AEC is on.
     */
    private void applySfNlpEnable(boolean nlpOn) {
        UpimeLog.i(TAG, "applySfNlpEnable nlpOn=" + nlpOn);
        if (nlpOn) {
            mRtcEngine.setParameters("{\"che.audio.sf.nlpEnable\":1}");
        } else {
            mRtcEngine.setParameters("{\"che.audio.sf.nlpEnable\":0}");
        }
    }

    /**
     * The master sf switch, written before the sub-switches in applySfSwitchesOnce.
     */
    private void setSfEnabled(boolean enabled) {
        UpimeLog.i(TAG, "setSfEnabled che.audio.sf.enabled=" + enabled);
        if (enabled) {
            mRtcEngine.setParameters("{\"che.audio.sf.enabled\":true}");
        } else {
            mRtcEngine.setParameters("{\"che.audio.sf.enabled\":false}");
        }
    }

    /**
     * Called from enableAiAns on the version-1 path; both branches write the same six keys with
     * different values, so each call fully replaces the previous setting.
     */
    private void applySfNsDetails(boolean aiAns) {
        UpimeLog.i(TAG, "applySfNsDetails aiAns=" + aiAns);
        if (aiAns) {
            mRtcEngine.setParameters("{\"che.audio.sf.nsngAlgRoute\":12}");
            mRtcEngine.setParameters("{\"che.audio.sf.nsngMapInMaskMin\":10}");
            mRtcEngine.setParameters("{\"che.audio.sf.nsngMapOutMaskMin\":0}");
            mRtcEngine.setParameters("{\"che.audio.sf.statNsLowerBound\":0}");
            mRtcEngine.setParameters("{\"che.audio.sf.nsngFinalMaskLowerBound\":0}");
            mRtcEngine.setParameters("{\"che.audio.sf.statNsEnhFactor\":200}");
        } else {
            mRtcEngine.setParameters("{\"che.audio.sf.nsngAlgRoute\":10}");
            mRtcEngine.setParameters("{\"che.audio.sf.nsngMapInMaskMin\":80}");
            mRtcEngine.setParameters("{\"che.audio.sf.nsngMapOutMaskMin\":50}");
            mRtcEngine.setParameters("{\"che.audio.sf.statNsLowerBound\":50}");
            mRtcEngine.setParameters("{\"che.audio.sf.nsngFinalMaskLowerBound\":30}");
            mRtcEngine.setParameters("{\"che.audio.sf.statNsEnhFactor\":200}");
        }
    }

    /**
     * AEC version 1 selects one parameter set and returns early; 0 and any unsupported value write
     * the other set, with a warning for unsupported ones.
     */
    private void applySfAecDetails() {
        int aecVersion = currentAgoraAECVersion();
        UpimeLog.i(TAG, "applySfAecDetails agoraAECVersion=" + aecVersion);
        if (aecVersion == 1) {
            mRtcEngine.setParameters("{\"che.audio.aec.linear_filter_type\":1}");
            mRtcEngine.setParameters("{\"che.audio.aec.filter.length.ms\":512}");
            mRtcEngine.setParameters("{\"che.audio.sf.nlpAlgRoute\":11}");
            return;
        }

        if (aecVersion != 0) {
            UpimeLog.w(TAG, "unsupported agoraAECVersion=" + aecVersion
                    + ", fallback to normal AEC");
        }

        mRtcEngine.setParameters("{\"che.audio.aec.linear_filter_type\":0}");
        mRtcEngine.setParameters("{\"che.audio.aec.filter.length.ms\":48}");
        mRtcEngine.setParameters("{\"che.audio.sf.nlpAlgRoute\":10}");
    }

    /**
     * delayTime goes unchecked into three delay parameters, e.g. 200 produces
     * {"rtc.net.maxS2LDelay":200}. The method ends by switching the client role to broadcaster;
     * initEngine calls it in low-latency mode before any join.
     */
    @Override
    public void setLowLatencyConfig(int delayTime) {
        UpimeLog.i(TAG, "setLowLatencyConfig.");
        mRtcEngine.setParameters("{\"che.audio.neteq.targetlevel_offset\":25}");
        mRtcEngine.setParameters("{\"rtc.video.enable_sync_render_ntp\":true}");
        mRtcEngine.setParameters(String.format("{\"rtc.net.maxS2LDelay\":%d}",delayTime));
        mRtcEngine.setParameters("{\"rtc.enable_media_prebuffer\":true}");
        mRtcEngine.setParameters("{\"rtc.video.min_delay_step_enable\":false}");
        mRtcEngine.setParameters(String.format("{\"rtc.min_playout_delay_speaker\":%d}",delayTime));
        mRtcEngine.setParameters("{\"rtc.video.enable_sync_render_ntp_broadcast\":true}");
        mRtcEngine.setParameters(String.format("{\"rtc.min_playout_delay\":%d}",delayTime));
        mRtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
    }

    /**
     * The same flag is written in two forms: true or false for the first key and 1 or 0 for the
     * second.
     */
    @Override
    public void enableFullRangeColorSpace(boolean enable) {
        UpimeLog.i(TAG, "enableFullRangeColorSpace: " + enable);
        mRtcEngine.setParameters(String.format("{\"rtc.video.color_space_enable\":%s}",enable));
        mRtcEngine.setParameters(String.format("{\"rtc.video.videoFullrange\":%d}",enable?1:0));
    }

    /**
     * Does nothing here; the local view is bound when createLocalView runs.
     */
    @Override
    public void updateLocalView() {

    }
}
