/*
 * Stand-in for the TRTC engine (engine index 3). The Tencent TRTC SDK that the real engine drives
 * is not in this build, so this engine carries no audio or video: it keeps the settings it is
 * given, makes plain views, and a join fails with the connection-failed state, as a client that
 * cannot reach the TRTC cloud does.
 */
package cn.briretix.rtcs.trtc;

import android.content.Context;
import android.view.View;

import cn.briretix.ILeaveListener;
import cn.briretix.prtcw.ExEngineConfig;
import cn.briretix.prtcw.IChannelListener;
import cn.briretix.rtcs.BaseEngine;

import java.util.Map;

/**
 * Extends BaseEngine, keeping the settings callers pass on its inherited fields and building local
 * and remote views as plain View instances with nothing rendered into them. join and joinEx record
 * their inputs, report CONNECTION_FAILED to a listener and return false; leaveExtRoom reports
 * failure. Media, role and preview calls return false, and the beauty and low-light options return
 * -1, without changing any state.
 */
public class TrtcEngine extends BaseEngine {
    /**
     * The code both join paths pass to onFailed.
     */
    private static final int CONNECTION_FAILED = 5;
    private boolean portrait;
    private boolean skipDesktopStream;

    public TrtcEngine(String sdkAppId, Context context) {
        super(sdkAppId, context);
    }

    @Override
    public void switchOrientation(boolean isPortrait) {
        // Only stored; no view or stream is changed.
        portrait = isPortrait;
    }

    public void setSkipDesktopStream(boolean skip) {
        skipDesktopStream = skip;
    }

    @Override
    protected View createLocalView() {
        return new View(mContext);
    }

    @Override
    protected View createRemoteView(String uid) {
        return new View(mContext);
    }

    @Override
    public boolean join(String channelId, String userId, String token, Map options) {
        mLocalUid = userId;
        // The class code joins channel and user id with a colon: channel "c1" and user "u7" give
        // "c1:u7".
        mClassCode = channelId + ":" + userId;
        // The failure is reported synchronously, inside join, before it returns false; with no
        // channel listener set, the false return is the only signal.
        if (mChannelListener != null) {
            mChannelListener.onFailed(CONNECTION_FAILED);
        }
        return false;
    }

    @Override
    public boolean joinEx(ExEngineConfig config, IChannelListener listener) {
        // The config is kept even though the join fails, and the failure goes to the listener
        // passed in, not to mChannelListener.
        mExConfig = config;
        if (listener != null) {
            listener.onFailed(CONNECTION_FAILED);
        }
        return false;
    }

    @Override
    public void leaveExtRoom(String appId, int rtmRole, ILeaveListener listener) {
        if (listener != null) {
            // A null listener gets nothing, and the call has no other effect.
            listener.onFailed();
        }
    }

    @Override
    public boolean switchCamera(boolean front) {
        mIsFrontCamera = front;
        // Records the requested camera and reports success.
        return true;
    }

    @Override
    public boolean setMirror(String uid, boolean isMirror, int streamType) {
        // uid and streamType are ignored: the flag always goes to the local mirror setting,
        // whichever uid is passed.
        mCurrentLocalMirror = isMirror;
        return true;
    }

    @Override
    public View getVideoViewFromFlutter(String userId, int streamType) {
        // Records the user id in mSetVideoUids before fetching the view through the base class's
        // getVideoView.
        mSetVideoUids.add(userId);
        return getVideoView(userId, streamType);
    }

    @Override
    public void releaseVideoView(String userId, int streamType) {
        // streamType is ignored; the view is removed by user id alone.
        removeVideoView(userId);
    }

    @Override
    public void setRecordClass(boolean open) {
        mRecordClass = open;
    }

    @Override
    public boolean toggleMyAudio(boolean mute) {
        return false;
    }

    @Override
    public boolean toggleMyRole(int role) {
        return false;
    }

    @Override
    public boolean toggleMyVideo(boolean mute) {
        return false;
    }

    @Override
    public boolean setRemoteVideoStreamType(String uid, int type) {
        return false;
    }

    @Override
    public boolean setRenderMode(String uid, int mRenderMode, int setRenderMirrorModel) {
        return false;
    }

    @Override
    public void updateLocalView() {
    }

    @Override
    public boolean setRole(int role) {
        return false;
    }

    @Override
    public boolean enableAudio(boolean on) {
        return false;
    }

    @Override
    public boolean enableVideo(boolean on) {
        return false;
    }

    @Override
    public boolean startLocalPreview() {
        return false;
    }

    @Override
    public boolean stopLocalPreview() {
        return false;
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean muteRemoteAudioStream(String userId, boolean mute) {
        return false;
    }

    @Override
    public boolean muteRemoteVideoStream(String userId, boolean mute, int stream) {
        return false;
    }

    @Override
    public void rotateCamera(int rotation) {
    }

    @Override
    public boolean muteLocalAudio(boolean mute) {
        return false;
    }

    @Override
    public boolean supportVideoBeautyEffect() {
        return false;
    }

    @Override
    public int setBeautyEffectOptions(boolean enabled, float lighteningLevel, float smoothnessLevel, float rednessLevel) {
        // -1 reports the options were not applied, consistent with supportVideoBeautyEffect
        // returning false.
        return -1;
    }

    @Override
    public int setLowlightEnhanceOptions(boolean enabled) {
        return -1;
    }

    @Override
    public boolean muteLocalVideoStream(boolean mute) {
        return false;
    }

    @Override
    public boolean muteLocalVideoStreamOnly(boolean isMute) {
        return false;
    }

    @Override
    public boolean muteAllRemoteAudioStream(boolean mute) {
        return false;
    }

    @Override
    public boolean muteAllRemoteVideoStream(boolean mute) {
        return false;
    }

    @Override
    public void leave() {
    }
}
