/*
 * Stand-in for io.agora.rtc2.RtcEngine of the Agora RTC SDK 4.2.6 (not the library). The served
 * SDK needs its Android native libraries, so this stand-in keeps the methods that are called,
 * with the SDK's signatures, and create() hands out a LocalRtcEngine: an engine without media that
 * joins the channels of LocalChannels (one process-wide registry) and raises the SDK's callbacks
 * on the handler given in RtcEngineConfig.
 */
package io.agora.rtc2;

import io.agora.rtc2.video.BeautyOptions;
import io.agora.rtc2.video.IVideoFrameObserver;
import io.agora.rtc2.video.LowLightEnhanceOptions;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

public abstract class RtcEngine {
    private static LocalRtcEngine instance;

    /**
     * One engine per process: a second create returns the engine made by the first until destroy.
     * A missing context, app id or event handler fails the way the SDK's initialisation does.
     */
    public static synchronized RtcEngine create(RtcEngineConfig config) throws Exception {
        if (instance != null) {
            return instance;
        }
        if (config == null || config.mContext == null || config.mAppId == null || config.mAppId.trim().isEmpty()) {
            throw new Exception("RtcEngine initialisation failed: invalid app id or context");
        }
        if (!(config.mEventHandler instanceof IRtcEngineEventHandler)) {
            throw new Exception("RtcEngine initialisation failed: no event handler");
        }
        instance = new LocalRtcEngine(config.mContext, (IRtcEngineEventHandler) config.mEventHandler);
        return instance;
    }

    /** Leaves every channel without callbacks and forgets the engine. */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    public static String getSdkVersion() {
        return "4.2.6 (local stand-in)";
    }

    public abstract int adjustRecordingSignalVolume(int volume);

    public abstract int disableAudio();

    public abstract int disableVideo();

    public abstract int enableAudio();

    public abstract int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad);

    public abstract int enableFaceDetection(boolean enabled);

    public abstract int enableLocalAudio(boolean enabled);

    public abstract int enableLocalVideo(boolean enabled);

    public abstract int enableVideo();

    public abstract boolean isFeatureAvailableOnDevice(int type);

    public abstract int joinChannel(String token, String channelId, int uid, ChannelMediaOptions options);

    public abstract int leaveChannel();

    public abstract int muteAllRemoteAudioStreams(boolean muted);

    public abstract int muteAllRemoteVideoStreams(boolean muted);

    public abstract int muteLocalAudioStream(boolean muted);

    public abstract int muteLocalVideoStream(boolean muted);

    public abstract int muteRemoteAudioStream(int uid, boolean muted);

    public abstract int muteRemoteVideoStream(int uid, boolean muted);

    public abstract int registerVideoFrameObserver(IVideoFrameObserver observer);

    public abstract int setAudioProfile(int profile);

    public abstract int setAudioScenario(int scenario);

    public abstract int setBeautyEffectOptions(boolean enabled, BeautyOptions options);

    public abstract int setChannelProfile(int profile);

    public abstract int setClientRole(int role);

    public abstract int setClientRole(int role, ClientRoleOptions options);

    public abstract int setDualStreamMode(Constants.SimulcastStreamMode mode, SimulcastStreamConfig streamConfig);

    public abstract int setLocalRenderMode(int renderMode, int mirrorMode);

    public abstract int setLowlightEnhanceOptions(boolean enabled, LowLightEnhanceOptions options);

    public abstract int setParameters(String parameters);

    public abstract int setRemoteRenderMode(int uid, int renderMode, int mirrorMode);

    public abstract int setRemoteVideoStreamType(int uid, int streamType);

    public abstract int setVideoEncoderConfiguration(VideoEncoderConfiguration config);

    public abstract int setupLocalVideo(VideoCanvas local);

    public abstract int setupRemoteVideo(VideoCanvas remote);

    public abstract int startPreview();

    public abstract int stopPreview();

    public abstract int switchCamera();

    public abstract int updateChannelMediaOptions(ChannelMediaOptions options);
}
