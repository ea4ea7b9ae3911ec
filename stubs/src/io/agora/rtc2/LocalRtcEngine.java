/*
 * Part of the stand-in for the Agora RTC SDK 4.2.6 (not the library): the engine that
 * RtcEngine.create hands out. It carries no audio or video; it keeps the engine's state (modules,
 * capture, publishing, roles, views, subscriptions), joins the channels of LocalChannels and
 * raises the SDK's callbacks on the main looper, as the SDK raises them on its own thread:
 * connection states, join success, users joined and offline, role changes, local capture states
 * (failing without the camera or microphone permission), first remote frames, and every two
 * seconds network quality and call statistics, plus volume indications at the requested interval.
 */
package io.agora.rtc2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import io.agora.rtc2.video.BeautyOptions;
import io.agora.rtc2.video.IVideoFrameObserver;
import io.agora.rtc2.video.LowLightEnhanceOptions;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds an engine's state in fields and answers each call by changing that state, joining
 * LocalChannels members and posting SDK callbacks through a main-looper Handler. No audio or video
 * is captured, encoded or sent. Capture changes go through updateCapture, and remote first-frame
 * events go through updateRemoteVideo. Callbacks run on the main thread here, while the SDK raises
 * them on its own threads, so handler code that touches views can work here and fail with the SDK.
 */
final class LocalRtcEngine extends RtcEngineEx {
    private static final int STATS_INTERVAL_MS = 2000;

    private final Context context;
    private final Handler callbackHandler = new Handler(Looper.getMainLooper());
    private final Connection main;
    private final Map<String, Connection> exConnections = new HashMap<>();
    private final JSONObject parameters = new JSONObject();
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    private final Map<Integer, Boolean> remoteVideoMuted = new HashMap<>();
    private final Set<Integer> remoteAudioMuted = new HashSet<>();
    private final Set<Integer> firstFrameSent = new HashSet<>();
    private boolean released;

    private boolean audioModule = true;
    private boolean videoModule;
    private boolean localAudio = true;
    private boolean localVideo = true;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private boolean allRemoteAudioMuted;
    private boolean allRemoteVideoMuted;
    private boolean previewing;
    private boolean frontCamera = true;
    private boolean microphoneWanted;
    private boolean microphoneRunning;
    private boolean cameraWanted;
    private boolean cameraRunning;
    private int recordingVolume = 100;
    private int volumeIntervalMs;
    private VideoCanvas localCanvas;

    LocalRtcEngine(Context context, IRtcEngineEventHandler handler) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.main = new Connection(handler);
    }

    /** One joined (or joinable) connection: the main channel or one made by joinChannelEx. */
    final class Connection {
        final IRtcEngineEventHandler handler;
        String channelId;
        LocalChannels.Member member;
        int role = Constants.CLIENT_ROLE_AUDIENCE;
        boolean publishMicrophone = true;
        boolean publishCamera = true;
        boolean autoSubscribeAudio = true;
        boolean autoSubscribeVideo = true;
        long joinedAt;
        VideoEncoderConfiguration encoder;
        private final Runnable statsTask = new Runnable() {
            @Override
            public void run() {
                reportStats();
                callbackHandler.postDelayed(this, STATS_INTERVAL_MS);
            }
        };
        private final Runnable volumeTask = new Runnable() {
            @Override
            public void run() {
                reportVolumes();
                if (volumeIntervalMs > 0) {
                    callbackHandler.postDelayed(this, volumeIntervalMs);
                }
            }
        };

        Connection(IRtcEngineEventHandler handler) {
            this.handler = handler;
        }

        boolean joined() {
            return member != null;
        }

        int elapsed() {
            return (int) (SystemClock.elapsedRealtime() - joinedAt);
        }

        void apply(ChannelMediaOptions options) {
            if (options.publishMicrophoneTrack != null) publishMicrophone = options.publishMicrophoneTrack;
            if (options.publishCameraTrack != null) publishCamera = options.publishCameraTrack;
            if (options.autoSubscribeAudio != null) autoSubscribeAudio = options.autoSubscribeAudio;
            if (options.autoSubscribeVideo != null) autoSubscribeVideo = options.autoSubscribeVideo;
            if (options.clientRoleType != null) changeRole(options.clientRoleType, null);
        }

        void changeRole(int newRole, ClientRoleOptions options) {
            final int oldRole = role;
            role = newRole;
            if (joined() && oldRole != newRole) {
                final ClientRoleOptions roleOptions = options != null ? options : new ClientRoleOptions();
                post(() -> handler.onClientRoleChanged(oldRole, newRole, roleOptions));
                LocalChannels.roleChanged(channelId, member, newRole == Constants.CLIENT_ROLE_BROADCASTER);
            }
        }

        int join(String channel, int uid, ChannelMediaOptions options) {
            if (joined()) {
                return -Constants.ERR_JOIN_CHANNEL_REJECTED;
            }
            if (channel == null || channel.isEmpty() || channel.length() > 64) {
                return -Constants.ERR_INVALID_ARGUMENT;
            }
            if (options != null) {
                apply(options);
            }
            int localUid = uid;
            while (localUid == 0 || LocalChannels.contains(channel, localUid)) {
                if (localUid != 0 && uid != 0) {
                    return -Constants.ERR_JOIN_CHANNEL_REJECTED;
                }
                localUid = 1 + (int) (Math.random() * Integer.MAX_VALUE - 1);
            }
            channelId = channel;
            joinedAt = SystemClock.elapsedRealtime();
            member = new LocalChannels.Member(localUid, this);
            member.broadcaster = role == Constants.CLIENT_ROLE_BROADCASTER;
            if (encoder != null) {
                member.width = encoder.dimensions.width;
                member.height = encoder.dimensions.height;
            }
            final int joinedUid = localUid;
            post(() -> handler.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTING,
                    Constants.CONNECTION_CHANGED_CONNECTING));
            post(() -> handler.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED,
                    Constants.CONNECTION_CHANGED_JOIN_SUCCESS));
            // Join success is posted at once, with no server round trip, so elapsed is close to
            // zero. The SDK reports it only after it has connected.
            post(() -> handler.onJoinChannelSuccess(channel, joinedUid, elapsed()));
            LocalChannels.join(channel, member);
            callbackHandler.postDelayed(statsTask, STATS_INTERVAL_MS);
            return 0;
        }

        int leave(boolean withCallbacks) {
            if (!joined()) {
                return 0;
            }
            callbackHandler.removeCallbacks(statsTask);
            callbackHandler.removeCallbacks(volumeTask);
            LocalChannels.leave(channelId, member, true);
            final IRtcEngineEventHandler.RtcStats stats = stats();
            member = null;
            if (withCallbacks) {
                post(() -> handler.onLeaveChannel(stats));
                post(() -> handler.onConnectionStateChanged(Constants.CONNECTION_STATE_DISCONNECTED,
                        Constants.CONNECTION_CHANGED_LEAVE_CHANNEL));
            }
            return 0;
        }

        /** Another login took this uid: the connection fails with reason 19, as the SDK reports. */
        void pushedOut() {
            callbackHandler.removeCallbacks(statsTask);
            callbackHandler.removeCallbacks(volumeTask);
            member = null;
            post(() -> handler.onConnectionStateChanged(Constants.CONNECTION_STATE_FAILED,
                    Constants.CONNECTION_CHANGED_SAME_UID_LOGIN));
            if (this == main) {
                firstFrameSent.clear();
                updateCapture();
            }
        }

        void remoteJoined(LocalChannels.Member remote) {
            final int uid = remote.uid;
            post(() -> handler.onUserJoined(uid, elapsed()));
            if (this == main) {
                updateRemoteVideo(uid);
            }
        }

        void remoteOffline(LocalChannels.Member remote, int reason) {
            final int uid = remote.uid;
            if (this == main) {
                firstFrameSent.remove(uid);
            }
            post(() -> handler.onUserOffline(uid, reason));
        }

        IRtcEngineEventHandler.RtcStats stats() {
            IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = elapsed() / 1000;
            stats.users = LocalChannels.members(channelId).size();
            return stats;
        }

        void reportStats() {
            if (!joined()) {
                return;
            }
            // Only totalDuration and users are filled. The other fields, such as CPU usage, packet
            // loss and delay, stay zero, unlike the SDK, which measures them.
            final IRtcEngineEventHandler.RtcStats stats = stats();
            handler.onRtcStats(stats);
            // The local user's quality is always excellent here. The SDK reports the measured
            // uplink and downlink quality.
            handler.onNetworkQuality(0, Constants.QUALITY_EXCELLENT, Constants.QUALITY_EXCELLENT);
            for (LocalChannels.Member other : LocalChannels.members(channelId)) {
                if (other != member && other.broadcaster) {
                    handler.onNetworkQuality(other.uid, other.txQuality, other.rxQuality);
                }
            }
        }

        void reportVolumes() {
            if (!joined()) {
                return;
            }
            if (microphoneRunning && !localAudioMuted) {
                IRtcEngineEventHandler.AudioVolumeInfo local = new IRtcEngineEventHandler.AudioVolumeInfo();
                local.uid = 0;
                // The local entry and the total always report volume 0, even while the microphone
                // runs. The SDK reports the measured local level.
                local.volume = 0;
                handler.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{local}, 0);
            }
            List<IRtcEngineEventHandler.AudioVolumeInfo> speakers = new ArrayList<>();
            int total = 0;
            for (LocalChannels.Member other : LocalChannels.members(channelId)) {
                boolean subscribed = !remoteAudioMuted.contains(other.uid) && !allRemoteAudioMuted;
                if (other != member && other.broadcaster && subscribed && other.volume > 0) {
                    IRtcEngineEventHandler.AudioVolumeInfo info = new IRtcEngineEventHandler.AudioVolumeInfo();
                    info.uid = other.uid;
                    info.volume = other.volume;
                    speakers.add(info);
                    total = Math.max(total, other.volume);
                }
            }
            if (!speakers.isEmpty()) {
                handler.onAudioVolumeIndication(speakers.toArray(new IRtcEngineEventHandler.AudioVolumeInfo[0]), total);
            }
        }
    }

    private void post(Runnable callback) {
        callbackHandler.post(() -> {
            if (!released) {
                callback.run();
            }
        });
    }

    void release() {
        released = true;
        main.leave(false);
        for (Connection connection : exConnections.values()) {
            connection.leave(false);
        }
        exConnections.clear();
        callbackHandler.removeCallbacksAndMessages(null);
    }

    private boolean granted(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts or stops the microphone and camera when the module, capture, preview and join states
     * ask for a change. A start without the permission fails (once per start) and leaves it off.
     */
    private void updateCapture() {
        boolean microphone = audioModule && localAudio && main.joined();
        if (microphone != microphoneWanted) {
            microphoneWanted = microphone;
            final boolean failed = microphone && !granted(Manifest.permission.RECORD_AUDIO);
            boolean wasRunning = microphoneRunning;
            microphoneRunning = microphone && !failed;
            if (failed) {
                post(() -> main.handler.onLocalAudioStateChanged(Constants.LOCAL_AUDIO_STREAM_STATE_FAILED,
                        Constants.LOCAL_AUDIO_STREAM_ERROR_DEVICE_NO_PERMISSION));
            } else if (microphoneRunning != wasRunning) {
                final int state = microphoneRunning ? Constants.LOCAL_AUDIO_STREAM_STATE_RECORDING
                        : Constants.LOCAL_AUDIO_STREAM_STATE_STOPPED;
                post(() -> main.handler.onLocalAudioStateChanged(state, 0));
            }
        }
        boolean exCamera = false;
        for (Connection connection : exConnections.values()) {
            exCamera |= connection.joined() && connection.publishCamera;
        }
        boolean camera = videoModule && localVideo
                && (previewing || (main.joined() && main.publishCamera) || exCamera);
        if (camera != cameraWanted) {
            cameraWanted = camera;
            final boolean failed = camera && !granted(Manifest.permission.CAMERA);
            boolean wasRunning = cameraRunning;
            cameraRunning = camera && !failed;
            if (failed) {
                post(() -> main.handler.onLocalVideoStateChanged(Constants.VideoSourceType.VIDEO_SOURCE_CAMERA_PRIMARY,
                        Constants.LOCAL_VIDEO_STREAM_STATE_FAILED, Constants.LOCAL_VIDEO_STREAM_ERROR_DEVICE_NO_PERMISSION));
            } else if (cameraRunning != wasRunning) {
                final int state = cameraRunning ? Constants.LOCAL_VIDEO_STREAM_STATE_CAPTURING
                        : Constants.LOCAL_VIDEO_STREAM_STATE_STOPPED;
                post(() -> main.handler.onLocalVideoStateChanged(Constants.VideoSourceType.VIDEO_SOURCE_CAMERA_PRIMARY, state, 0));
            }
        }
    }

    /** Sends the first frame of a remote host once it is subscribed, has a view and sends video. */
    private void updateRemoteVideo(int uid) {
        if (!main.joined()) {
            return;
        }
        LocalChannels.Member remote = LocalChannels.channel(main.channelId).get(uid);
        Boolean muted = remoteVideoMuted.get(uid);
        boolean subscribed = muted != null ? !muted : main.autoSubscribeVideo && !allRemoteVideoMuted;
        VideoCanvas canvas = remoteCanvases.get(uid);
        boolean playing = videoModule && remote != null && remote.broadcaster && remote.video && subscribed
                && canvas != null && canvas.view != null;
        if (playing && firstFrameSent.add(uid)) {
            final int width = remote.width;
            final int height = remote.height;
            post(() -> main.handler.onRemoteVideoStateChanged(uid, Constants.REMOTE_VIDEO_STATE_DECODING,
                    Constants.REMOTE_VIDEO_STATE_REASON_LOCAL_UNMUTED, main.elapsed()));
            post(() -> main.handler.onFirstRemoteVideoFrame(uid, width, height, main.elapsed()));
        } else if (!playing && firstFrameSent.remove(uid)) {
            post(() -> main.handler.onRemoteVideoStateChanged(uid, Constants.REMOTE_VIDEO_STATE_STOPPED, 0, main.elapsed()));
        }
    }

    private void updateAllRemoteVideo() {
        if (main.joined()) {
            for (LocalChannels.Member member : LocalChannels.members(main.channelId)) {
                updateRemoteVideo(member.uid);
            }
        }
    }

    private Connection exConnection(RtcConnection connection) {
        return connection == null ? null : exConnections.get(connection.channelId + ":" + connection.localUid);
    }

    @Override
    public int joinChannel(String token, String channelId, int uid, ChannelMediaOptions options) {
        int result = main.join(channelId, uid, options);
        if (result == 0) {
            updateCapture();
            if (volumeIntervalMs > 0) {
                callbackHandler.postDelayed(main.volumeTask, volumeIntervalMs);
            }
        }
        return result;
    }

    @Override
    public int leaveChannel() {
        int result = main.leave(true);
        firstFrameSent.clear();
        updateCapture();
        return result;
    }

    @Override
    public int joinChannelEx(String token, RtcConnection connection, ChannelMediaOptions options,
            IRtcEngineEventHandler eventHandler) {
        if (connection == null || eventHandler == null) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        String key = connection.channelId + ":" + connection.localUid;
        Connection existing = exConnections.get(key);
        if (existing != null && existing.joined()) {
            return -Constants.ERR_JOIN_CHANNEL_REJECTED;
        }
        Connection ex = new Connection(eventHandler);
        ex.encoder = existing != null ? existing.encoder : null;
        if (options != null && options.clientRoleType != null) {
            ex.role = options.clientRoleType;
        }
        int result = ex.join(connection.channelId, connection.localUid, options);
        if (result == 0) {
            exConnections.put(key, ex);
            updateCapture();
        }
        return result;
    }

    @Override
    public int leaveChannelEx(RtcConnection connection) {
        Connection ex = exConnection(connection);
        if (ex == null || !ex.joined()) {
            return -Constants.ERR_LEAVE_CHANNEL_REJECTED;
        }
        exConnections.remove(connection.channelId + ":" + connection.localUid);
        int result = ex.leave(true);
        updateCapture();
        return result;
    }

    @Override
    public int setDualStreamModeEx(Constants.SimulcastStreamMode mode, SimulcastStreamConfig streamConfig,
            RtcConnection connection) {
        // Only the arguments are checked. No low-quality stream is set up for the connection.
        return mode == null || connection == null ? -Constants.ERR_INVALID_ARGUMENT : 0;
    }

    @Override
    public int setVideoEncoderConfigurationEx(VideoEncoderConfiguration config, RtcConnection connection) {
        if (config == null || connection == null) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        String key = connection.channelId + ":" + connection.localUid;
        Connection ex = exConnections.get(key);
        if (ex == null) {
            ex = new Connection(main.handler);
            exConnections.put(key, ex);
        }
        ex.encoder = config;
        return 0;
    }

    @Override
    public int adjustRecordingSignalVolume(int volume) {
        if (volume < 0 || volume > 400) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        // The value is only stored. Nothing is scaled, and the volume reports do not change with
        // it, unlike the SDK, which scales the recorded signal.
        recordingVolume = volume;
        return 0;
    }

    @Override
    public int enableAudio() {
        audioModule = true;
        updateCapture();
        return 0;
    }

    @Override
    public int disableAudio() {
        audioModule = false;
        updateCapture();
        return 0;
    }

    @Override
    public int enableVideo() {
        videoModule = true;
        updateCapture();
        updateAllRemoteVideo();
        return 0;
    }

    @Override
    public int disableVideo() {
        videoModule = false;
        updateCapture();
        updateAllRemoteVideo();
        return 0;
    }

    @Override
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        callbackHandler.removeCallbacks(main.volumeTask);
        volumeIntervalMs = interval > 0 ? Math.max(interval, 10) : 0;
        if (volumeIntervalMs > 0 && main.joined()) {
            callbackHandler.postDelayed(main.volumeTask, volumeIntervalMs);
        }
        return 0;
    }

    @Override
    public int enableFaceDetection(boolean enabled) {
        // Returns success without starting detection, so onFacePositionChanged is never raised.
        // The SDK reports face positions once detection is on.
        return 0;
    }

    @Override
    public int enableLocalAudio(boolean enabled) {
        localAudio = enabled;
        updateCapture();
        return 0;
    }

    @Override
    public int enableLocalVideo(boolean enabled) {
        localVideo = enabled;
        updateCapture();
        return 0;
    }

    /** No GPU effects run here, so no device feature is available. */
    @Override
    public boolean isFeatureAvailableOnDevice(int type) {
        return false;
    }

    @Override
    public int muteAllRemoteAudioStreams(boolean muted) {
        allRemoteAudioMuted = muted;
        return 0;
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean muted) {
        allRemoteVideoMuted = muted;
        remoteVideoMuted.clear();
        updateAllRemoteVideo();
        return 0;
    }

    @Override
    public int muteLocalAudioStream(boolean muted) {
        // Only the volume reports read this flag. Remote members are not told of the mute, whereas
        // the SDK stops publishing audio and remote users get a state callback.
        localAudioMuted = muted;
        return 0;
    }

    @Override
    public int muteLocalVideoStream(boolean muted) {
        // Only stores the flag. Remote users see no change, while the SDK stops publishing the
        // local video stream.
        localVideoMuted = muted;
        return 0;
    }

    @Override
    public int muteRemoteAudioStream(int uid, boolean muted) {
        if (muted) {
            remoteAudioMuted.add(uid);
        } else {
            remoteAudioMuted.remove(uid);
        }
        return 0;
    }

    @Override
    public int muteRemoteVideoStream(int uid, boolean muted) {
        remoteVideoMuted.put(uid, muted);
        updateRemoteVideo(uid);
        return 0;
    }

    @Override
    public int registerVideoFrameObserver(IVideoFrameObserver observer) {
        // The observer is ignored and never receives frames. The SDK calls a registered observer
        // with raw video frames.
        return 0;
    }

    @Override
    public int setAudioProfile(int profile) {
        return profile < 0 || profile > 6 ? -Constants.ERR_INVALID_ARGUMENT : 0;
    }

    @Override
    public int setAudioScenario(int scenario) {
        return scenario < 0 || scenario > 10 ? -Constants.ERR_INVALID_ARGUMENT : 0;
    }

    @Override
    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return options == null ? -Constants.ERR_INVALID_ARGUMENT : 0;
    }

    @Override
    public int setChannelProfile(int profile) {
        return profile < 0 || profile > 2 ? -Constants.ERR_INVALID_ARGUMENT : 0;
    }

    @Override
    public int setClientRole(int role) {
        return setClientRole(role, null);
    }

    @Override
    public int setClientRole(int role, ClientRoleOptions options) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        main.changeRole(role, options);
        updateCapture();
        return 0;
    }

    @Override
    public int setDualStreamMode(Constants.SimulcastStreamMode mode, SimulcastStreamConfig streamConfig) {
        return mode == null ? -Constants.ERR_INVALID_ARGUMENT : 0;
    }

    @Override
    public int setLocalRenderMode(int renderMode, int mirrorMode) {
        if (localCanvas != null) {
            localCanvas.renderMode = renderMode;
            localCanvas.mirrorMode = mirrorMode;
        }
        return 0;
    }

    @Override
    public int setLowlightEnhanceOptions(boolean enabled, LowLightEnhanceOptions options) {
        return options == null ? -Constants.ERR_INVALID_ARGUMENT : 0;
    }

    /** Takes a JSON object of private parameters; anything else is an invalid argument. */
    @Override
    public int setParameters(String json) {
        try {
            JSONObject values = new JSONObject(json);
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                parameters.put(key, values.get(key));
            }
            return 0;
        } catch (JSONException | NullPointerException e) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
    }

    @Override
    public int setRemoteRenderMode(int uid, int renderMode, int mirrorMode) {
        VideoCanvas canvas = remoteCanvases.get(uid);
        if (canvas != null) {
            canvas.renderMode = renderMode;
            canvas.mirrorMode = mirrorMode;
        }
        return 0;
    }

    @Override
    public int setRemoteVideoStreamType(int uid, int streamType) {
        // Only the value is checked. No stream is switched for the user.
        return streamType == Constants.VIDEO_STREAM_HIGH || streamType == Constants.VIDEO_STREAM_LOW
                ? 0 : -Constants.ERR_INVALID_ARGUMENT;
    }

    @Override
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        if (config == null || config.dimensions == null) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        main.encoder = config;
        return 0;
    }

    @Override
    public int setupLocalVideo(VideoCanvas local) {
        localCanvas = local != null && local.view != null ? local : null;
        return 0;
    }

    @Override
    public int setupRemoteVideo(VideoCanvas remote) {
        if (remote == null) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        if (remote.view == null) {
            remoteCanvases.remove(remote.uid);
        } else {
            remoteCanvases.put(remote.uid, remote);
        }
        updateRemoteVideo(remote.uid);
        return 0;
    }

    @Override
    public int startPreview() {
        previewing = true;
        updateCapture();
        return 0;
    }

    @Override
    public int stopPreview() {
        previewing = false;
        updateCapture();
        return 0;
    }

    @Override
    public int switchCamera() {
        // Only flips a flag. No capture device changes, unlike the SDK, which switches between the
        // front and rear cameras.
        frontCamera = !frontCamera;
        return 0;
    }

    @Override
    public int updateChannelMediaOptions(ChannelMediaOptions options) {
        if (options == null) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        main.apply(options);
        updateCapture();
        updateAllRemoteVideo();
        return 0;
    }
}
