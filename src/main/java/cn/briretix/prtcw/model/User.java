/*
 * A user whose avatar tile the board shows, as the NEW_HEAD command lists it: identity and role,
 * score, media id, mic and camera states and errors, group colour, fix and mark states, camera
 * list, hand-up, live-connect and mock (stand-in source) flags. sortKey keeps the order of arrival.
 */
package cn.briretix.prtcw.model;

import cn.briretix.prtcw.EngineConfig;

import java.util.List;

public class User {
    public static final int NO_ERROR_CODE = 0;
    public static final int HANDING_UP = 1;
    public static int globalSortKey = 0;

    public String loginName;
    public String name;
    public String userType;
    public String avatar;
    public String groupColor;
    public int score;
    public int idOfMedia1;
    public int status1;
    public int status2;
    public Integer fixState;
    public Boolean isMarked;
    public boolean isSelf;
    public boolean mIsInPreview;
    public List mCameraList;
    public boolean mIsMicException;
    public boolean mIsCamException;
    public boolean mIsHandingUp;
    public Integer mMicOpenTimes = 0;
    public boolean mLiveConnect;
    public boolean mMicDisable;
    public boolean mCamDisable;
    public boolean mIsMocked;
    public String mSourceId;
    public int sortKey;
    public boolean isMirror;
    /** What a tile made of this user's state; cleared when the state changes. */
    public Object payload;

    public void setStatus1(int status1) {
        this.status1 = status1;
    }

    public int getStatus1() {
        return status1;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    /** The engine's id of this user's stream. */
    public String getIdOfMedia() {
        return String.valueOf(idOfMedia1);
    }

    /** Bits of status1: 1 the microphone is open, 2 the user may draw, 4 the camera is open. */
    public boolean isAudioOpen() {
        return (status1 & 1) != 0;
    }

    public boolean isWriteEnable() {
        return (status1 & 2) != 0;
    }

    public boolean isCameraOpen() {
        return (status1 & 4) != 0;
    }

    public boolean isListener() {
        return EngineConfig.LISTENER.equals(userType);
    }

    public boolean isSuperListener() {
        return "superlistener".equals(userType);
    }

    public boolean isWebListener() {
        return "weblistener".equals(userType);
    }

    public boolean isVisitor() {
        return "visitor".equals(userType);
    }

    public boolean isSpeaker() {
        return EngineConfig.SPEAKER.equals(userType);
    }

    public boolean isAssistant() {
        return EngineConfig.ASSISTANT.equals(userType);
    }

    /** The speaker and the assistants manage the class. */
    public boolean isManager() {
        return isSpeaker() || isAssistant();
    }
}
