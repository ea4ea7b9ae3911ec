/*
 * Holds the mutable settings handed to RtcEngine.initEngine, plus the integer and string constants
 * that callers use to fill them and to pick roles, channel profiles, stream types and preset video
 * sizes. Fields are public and set directly. Within this class only toString reads them, and it
 * summarizes just resolution, audio quality and role.
 */
package cn.briretix.prtcw;

public class EngineConfig {

    public static final String LISTENER = "listener";
    public static final String SPEAKER = "speaker";
    public static final String ASSISTANT = "assistant";
    public static final String MONITOR = "monitor";

    public static final int RENDER_MODE_HIDDEN = 0;
    public static final int RENDER_MODE_FIT = 1;

    /**
     * SMALL is 1 and BIG is 0, which are the same values as VIDEO_STREAM_TYPE_LOW and
     * VIDEO_STREAM_TYPE_HIGH below.
     */
    public static final int VIDEO_RESOLUTION_SMALL = 1;
    public static final int VIDEO_RESOLUTION_BIG = 0;


    public static final int CHANNEL_PROFILE_VOICE_NORMAL = 0;
    public static final int CHANNEL_PROFILE_VOICE_LIVE = 2;

    public static final int CHANNEL_PROFILE_VIDEO_NORMAL = 1;
    public static final int CHANNEL_PROFILE_VIDEO_LIVE = 3;

    public static final int ROLE_SPEAKER = 0;
    public static final int ROLE_LISTENER = 1;

    public static final int AUDIO_QUALITY_HIGH = 0;
    public static final int AUDIO_QUALITY_LOW = 1;


    public int resolution = VIDEO_RESOLUTION_BIG;      // 视频分辨率 (0-大)  (1-小)
    public int highResolution = 0;
    public int lowResolution = 1;
    public int audioQuality = AUDIO_QUALITY_HIGH;
    public int role = ROLE_SPEAKER;  // 角色（0-说话）（1-听）
    /**
     * Defaults to CHANNEL_PROFILE_VOICE_LIVE (2). The voice profiles are 0 and 2, and the video
     * profiles are 1 and 3.
     */
    public int channelProfile = CHANNEL_PROFILE_VOICE_LIVE;
    public String logFile;
    public boolean landscape = true;
    public boolean enableAiAns = false;
    public int mFps = 15;
    public boolean mRearCamera = false;
    public boolean mLowLatencyMode = false;
    public int mDelayTime = 1500;
    public boolean enableFullRangeColorSpace = false;

    public static final int AGORA_3A_VERSION_LEGACY = 0;
    public static final int AGORA_3A_VERSION_2026 = 1;

    public int agora3AVersion = AGORA_3A_VERSION_LEGACY;

    public static final int AGORA_AEC_NORMAL = 0;
    public static final int AGORA_AEC_AIAEC = 1;
    public static final int AGORA_AEC_OFF = 2;

    public int agoraAECVersion = AGORA_AEC_NORMAL;

    public boolean enableAns = true;

    /**
     * Preset sizes fall into two groups whose names give width and height. The 4:3 sizes use codes
     * 2 to 7, with 160x120 at 7 rather than 1. The 16:9 sizes use codes 100 to 106.
     */
    public static final int VIDEO_RESOLUTION_160_120 = 7;
    public static final int VIDEO_RESOLUTION_240_180 = 2;
    public static final int VIDEO_RESOLUTION_320_240 = 3;
    public static final int VIDEO_RESOLUTION_480_360 = 4;
    public static final int VIDEO_RESOLUTION_640_480 = 5;
    public static final int VIDEO_RESOLUTION_960_720 = 6;

    public static final int VIDEO_RESOLUTION_256_144 = 100;
    public static final int VIDEO_RESOLUTION_320_180 = 101;
    public static final int VIDEO_RESOLUTION_480_270 = 102;
    public static final int VIDEO_RESOLUTION_640_360 = 103;
    public static final int VIDEO_RESOLUTION_960_540 = 104;
    public static final int VIDEO_RESOLUTION_1280_720 = 105;
    public static final int VIDEO_RESOLUTION_1920_1080 = 106;

    /**
     * Neither field has an initializer, so both stay null until a caller assigns a Resolution.
     */
    public Resolution customHighResolution;
    public Resolution customLowResolution;

    public static final int VIDEO_STREAM_TYPE_HIGH = 0;//大流
    public static final int VIDEO_STREAM_TYPE_LOW = 1;//小流
    public static final int VIDEO_STREAM_TYPE_SUB = 2;

    @Override
    public String toString() {
        // Reads only three fields and tests each against a single constant, so every other value
        // gets the second label: resolution 5 prints VIDEO_RESOLUTION_BIG and role 7 prints
        // ROLE_LISTENER. With the defaults the result is "[ Resolution :VIDEO_RESOLUTION_BIG,
        // AudioQuality : AUDIO_QUALITY_HIGH, Role : ROLE_SPEAKER] ", including the trailing space.
        final StringBuilder result = new StringBuilder("[ ");
        result.append("Resolution :");
        if (resolution == EngineConfig.VIDEO_RESOLUTION_SMALL) {
            result.append("VIDEO_RESOLUTION_SMALL");
        } else {
            result.append("VIDEO_RESOLUTION_BIG");
        }
        result.append(", AudioQuality : ");
        if (audioQuality == AUDIO_QUALITY_HIGH) {
            result.append("AUDIO_QUALITY_HIGH");
        } else {
            result.append("AUDIO_QUALITY_LOW");
        }
        result.append(", Role : ");
        if (role == ROLE_SPEAKER) {
            result.append("ROLE_SPEAKER");
        } else {
            result.append("ROLE_LISTENER");
        }
        return result.append("] ").toString();
    }
}
