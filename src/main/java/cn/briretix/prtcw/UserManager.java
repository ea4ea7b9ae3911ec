/*
 * Holds session-wide state for the local user and for avatar (head) controls in one instance that
 * is created eagerly and shared by every caller. Setters store flags as commands arrive, and
 * getters and checks read them back. checkConflictWithHead and showFreeScaleAvatarTips turn that
 * state into toasts sent through FlutterApi.noticeCmd. The mock map is filled per loginName while
 * head commands are decoded and is read back when head locations are encoded. dispose returns most
 * of the state to its defaults so that the next session starts clean.
 */
package cn.briretix.prtcw;

import android.util.ArrayMap;

import cn.briretix.prtcw.cmd.ToastCmd;
import cn.briretix.prtcw.model.MediaCount;
import cn.briretix.prtcw.model.User;

import java.util.Map;

public class UserManager {

    /**
     * Built when the class loads, so getInstance always returns this same object. The fields below
     * have no synchronization, so each caller shares them as they are.
     */
    private static final UserManager sInstance = new UserManager();
    public boolean isDarkTheme = true;
    public boolean mIsResidentCamera = false;
    public boolean mVideoWallOpened = false;
    private boolean mSingleAudioConnect = false;
    private boolean mIsNewScreenShare = false;
    private boolean mAvatarAnnotationEnabled = false;
    private boolean mVideoLiveConnect = false;
    private boolean mLiveConnectEnter = false;
    private boolean mEnableAvatarFreeScale = false;

    private boolean mRestrictAvatarMark = false;
    private boolean mRestrictAvatarZoom = false;
    private boolean mRestrictAvatarDownInLiveConnect = false;
    private boolean mRestrictAvatarMic = false;
    private boolean mRestrictAvatarCam = false;
    private boolean mRestrictAvatarDraw = false;
    private boolean mRestrictAvatarStage = false;
    /**
     * Maps a loginName to that user's mock flag. NewHeadCmd.updateMockUserMap writes it,
     * HeaderLocCmd.encode reads it, and dispose clears it.
     */
    private final Map<String, Boolean> mMockMap = new ArrayMap<>();
    private User self;
    private MediaCount mediaCount; // 占用路数统计
    /**
     * -1 means no group type has been set yet, and dispose restores it. isDiscussGroup is true
     * only for the value 1.
     */
    private int mGroupType = -1;
    private static final String AVATAR_CONTROL_SUBTYPE_MARK = "mark";
    private static final String AVATAR_CONTROL_SUBTYPE_ZOOM = "zoom";
    private static final String AVATAR_CONTROL_SUBTYPE_DOWN = "down";
    private static final String AVATAR_CONTROL_SUBTYPE_MIC = "mic";
    private static final String AVATAR_CONTROL_SUBTYPE_CAMERA = "camera";
    private static final String AVATAR_CONTROL_SUBTYPE_DRAW = "draw";
    private static final String AVATAR_CONTROL_SUBTYPE_STAGE = "stage";

    private UserManager() {
    }

    public static UserManager getInstance() {
        return sInstance;
    }


    /**
     * Compares references only and then replaces self with the given object, which may be null.
     */
    public void updateSelf(User user) {
        if (this.self != user) {
            this.self = user;
        }
    }

    /**
     * With no current self, the given user is adopted. With a different object, only loginName,
     * name and userType are copied onto the existing self, so every other field it holds is kept.
     * If self is already set, user must not be null, because its fields are read directly.
     */
    public void updateReportSelfInfo(User user) {
        if (this.self != user) {
            if (this.self == null) {
                this.self = user;
            } else {
                this.self.loginName = user.loginName;
                this.self.name = user.name;
                this.self.userType = user.userType;
            }
        } else {
            this.self = user;
        }
    }

    public boolean isDiscussGroup() {
        // 话题讨论课
        return mGroupType == 1;
    }

    public void setGroupType(int groupType) {
        this.mGroupType = groupType;
    }

    public void updateMediaCount(MediaCount mediaCount) {
        this.mediaCount = mediaCount;
    }

    /**
     * Stays false until a MediaCount has been supplied.
     */
    public boolean isExceedMediaCount() {
        return mediaCount != null && mediaCount.isFull();
    }

    public User getSelf() {
        return self;
    }

    public boolean isSelfManager() {
        return self != null && self.isManager();
    }
    public boolean isSelfSpeaker() {
        return self != null && self.isSpeaker();
    }
    public boolean isSelfAssistant() {
        return self != null && self.isAssistant();
    }


    /**
     * A manager never counts as resident camera, even when the flag is set.
     */
    public boolean isResidentCamera() {
        return mIsResidentCamera && !isSelfManager();
    }

    public void setSingleAudioConnect(boolean connect) {
        this.mSingleAudioConnect = connect;
    }

    public void setNewScreenShare(boolean newScreenShare) {
        this.mIsNewScreenShare = newScreenShare;
    }

    public void setAvatarAnnotationEnabled(boolean avatarAnnotationEnabled) {
        this.mAvatarAnnotationEnabled = avatarAnnotationEnabled;
    }

    public boolean getAvatarAnnotationEnabled() {
        return mAvatarAnnotationEnabled;
    }

    public boolean shouldMoveAvatarOutOnDoubleTap() {
        return mAvatarAnnotationEnabled;
    }

    public void setVideoLiveConnect(boolean videoLiveConnect) {
        this.mVideoLiveConnect = videoLiveConnect;
    }

    public boolean getVideoLiveConnect(){
        return mVideoLiveConnect;
    }

    /**
     * The value is stored before observers are notified, so listeners that call getLiveConnecting
     * see the new value.
     */
    public void setLiveConnectEnter(boolean mLiveConnectEnter) {
        this.mLiveConnectEnter = mLiveConnectEnter;
        ObserverManager.getInstance().notifyLiveConnectState();
    }

    public void setAvatarFreeScale(boolean avatarFreeScale) {
        this.mEnableAvatarFreeScale = avatarFreeScale;
    }

    public boolean getAvatarFreeScale() {
        return mEnableAvatarFreeScale;
    }

    public boolean getLiveConnecting(){
        return mLiveConnectEnter;
    }

    public boolean restrictAvatarMark() {
        return mRestrictAvatarMark;
    }

    public boolean restrictAvatarZoom() {
        return mRestrictAvatarZoom;
    }

    public boolean restrictAvatarDownInLiveConnect() {
        return mRestrictAvatarDownInLiveConnect;
    }

    public boolean restrictAvatarMic() {
        return mRestrictAvatarMic;
    }

    public boolean restrictAvatarCam() {
        return mRestrictAvatarCam;
    }

    public boolean restrictAvatarDraw() {
        return mRestrictAvatarDraw;
    }
    public boolean restrictAvatarStage() {
        return mRestrictAvatarStage;
    }

    public Map<String, Boolean> getMockMap() {
        return mMockMap;
    }

    /**
     * The checks run in order: new screen share, then single audio connect. Each of these shows
     * its own toast and returns true. A live connection also returns true, but without a toast.
     * For example, if both the screen-share and audio flags are set, only the head-limit toast is
     * sent.
     */
    public boolean checkConflictWithHead() {
        if (mIsNewScreenShare) {
            FlutterApi.noticeCmd(new ToastCmd(ToastCmd.TOAST_TYPE_HEAD_LIMIT_ZOOM_IN_NEW_SCREEN));
            return true;
        }
        if (mSingleAudioConnect) {
            FlutterApi.noticeCmd(new ToastCmd(ToastCmd.TOAST_TYPE_LIMITSINGLEAUDIOCONNECT));
            return true;
        }
        return getLiveConnecting();
    }

    public void showFreeScaleAvatarTips() {
        FlutterApi.noticeCmd(new ToastCmd(ToastCmd.TOAST_TYPE_FREE_SCALE_AVATAR));
    }

    /**
     * A null map leaves the previous restrictions unchanged. Every key that is missing, mapped to
     * null or mapped to anything other than Boolean.TRUE resets its flag to false, so each call
     * replaces all seven flags at once.
     */
    public void restrictAvatarControlPermission(Map<String, Boolean> permission) {
        if(permission == null) {
            return;
        }
        mRestrictAvatarMark = Boolean.TRUE.equals(permission.getOrDefault(AVATAR_CONTROL_SUBTYPE_MARK, false));
        mRestrictAvatarZoom = Boolean.TRUE.equals(permission.getOrDefault(AVATAR_CONTROL_SUBTYPE_ZOOM, false));
        mRestrictAvatarDownInLiveConnect = Boolean.TRUE.equals(permission.getOrDefault(AVATAR_CONTROL_SUBTYPE_DOWN, false));
        mRestrictAvatarMic = Boolean.TRUE.equals(permission.getOrDefault(AVATAR_CONTROL_SUBTYPE_MIC, false));
        mRestrictAvatarCam = Boolean.TRUE.equals(permission.getOrDefault(AVATAR_CONTROL_SUBTYPE_CAMERA, false));
        mRestrictAvatarDraw = Boolean.TRUE.equals(permission.getOrDefault(AVATAR_CONTROL_SUBTYPE_DRAW, false));
        mRestrictAvatarStage = Boolean.TRUE.equals(permission.getOrDefault(AVATAR_CONTROL_SUBTYPE_STAGE, false));
    }

    /**
     * mIsNewScreenShare, mAvatarAnnotationEnabled, mVideoLiveConnect, mLiveConnectEnter and
     * mEnableAvatarFreeScale are not reset here, so they keep their values into the next session.
     */
    public void dispose() {
        self = null;
        mediaCount = null;
        isDarkTheme = true;
        mGroupType = -1;
        mIsResidentCamera = false;
        mVideoWallOpened = false;
        mSingleAudioConnect = false;
        mRestrictAvatarMark = false;
        mRestrictAvatarZoom = false;
        mRestrictAvatarDownInLiveConnect = false;
        mRestrictAvatarMic = false;
        mRestrictAvatarCam = false;
        mRestrictAvatarDraw = false;
        mRestrictAvatarStage = false;
        mMockMap.clear();
    }
}
