/*
 * Declares the operations every real-time audio and video engine exposes: setup through initEngine
 * with an EngineConfig, joining channels, controlling local and remote audio and video, producing
 * views that render streams, and teardown. Instances come from creators registered in Engines,
 * which keeps a single one. T is the type returned by getEventHandler. Most controls report
 * success as a boolean, while the beauty and low-light setters return an int.
 */
package cn.briretix.prtcw;

import android.view.View;

import cn.briretix.ILeaveListener;

import java.util.Map;

/**
 * 引擎接口
 *
 * @param <T> 事件处理器类型
 */
public interface RtcEngine<T> {
    /**
     * Interface constants, so both are implicitly public, static and final.
     */
    String KEY_IS_AUDIO_FILTERABLE = "isAudioFilterable";
    String KEY_SUPER_BATCH_OPEN_MIC = "superBatchOpenMic";

    /**
     * 翻转摄像头
     *
     * @return start  success
     */
    boolean switchCamera(boolean front);

    /**
     * 设置镜像
     *
     * @param isMirror
     */
    boolean setMirror(String uid, boolean isMirror, int streamType);


    boolean isFrontCamera();


    View getVideoViewFromFlutter(String userId, int streamType);

    /**
     * 获取视频画布
     *
     * @param userId
     * @param streamType
     * @return
     */
    View getVideoView(String userId, int streamType);

    /**
     * 释放视频画布
     *
     * @param userId
     * @param streamType
     */
    void releaseVideoView(String userId, int streamType);

    /**
     * 声音静音
     *
     * @return start  success
     */
    boolean toggleMyAudio(boolean mute);

    /**
     * 设置自己的角色 ：学生或者老师
     *
     * @param role
     * @return
     */
    boolean toggleMyRole(int role);

    /**
     * Stop/Resume sending the local video stream.
     *
     * @param mute stop state, false means the local video is sent.
     * @return
     */
    boolean toggleMyVideo(boolean mute);


    /**
     * 设置小流
     *
     * @param uid
     * @param type
     * @return
     */
    boolean setRemoteVideoStreamType(String uid, int type);


    /**
     * Sets the video display mode.
     *
     * @param mRenderMode          Sets the view mode:
     *                             0: RENDER_MODE_HIDDEN: Uniformly scale the video until it fills the visible boundaries (cropped). One dimension of the video may have clipped contents.
     *                             1: RENDER_MODE_FIT: Uniformly scale the video until one of its dimension fits the boundary (zoomed to fit). Areas that are not filled due to disparity in the aspect ratio will be filled with black.
     * @param setRenderMirrorModel
     * @return boolean
     */
    boolean setRenderMode(String uid, int mRenderMode, int setRenderMirrorModel);

    /**
     * 更新本地视图
     */
    void updateLocalView();

    /**
     * 设置角色
     *
     * @param role
     * @return boolean
     */
    boolean setRole(int role);

    /**
     * 设置声音的输入输出设备
     *
     * @param on
     */
    boolean enableAudio(boolean on);

    /**
     * 设置视频模式
     *
     * @param on
     * @return boolean
     */
    boolean enableVideo(boolean on);

    /**
     * 设置本地视频，预览界面
     *
     * @return boolean
     */
    boolean startLocalPreview();

    /**
     * 停止本地预览
     *
     * @return
     */
    boolean stopLocalPreview();

    /**
     * 销毁引擎
     */
    void destroy();

    /**
     * 本地切换横竖屏
     *
     * @param landscape true 为横屏,否则为竖屏
     */
    void switchOrientation(boolean landscape);


    /**
     * 设置本节课是否录制
     *
     * @param open
     */
    void setRecordClass(boolean open);


    /**
     * PrtcwHandler casts the engine to BaseEngine before calling this, then subscribes to network
     * statistics on the returned object.
     */
    T getEventHandler();


    /**
     * Leave extension channel
     */
    void leaveExtRoom(String appId, int rtmRole, ILeaveListener listener);

    /**
     * @param userId
     * @param mute
     */
    boolean muteRemoteAudioStream(String userId, boolean mute);


    boolean muteRemoteVideoStream(String userId, boolean mute, int stream);

    /**
     * 旋转摄像头
     *
     * @param rotation
     */
    void rotateCamera(int rotation);

    boolean muteLocalAudio(boolean mute);

    /**
     * 获取该引擎是否支持美颜
     * @return
     */
    boolean supportVideoBeautyEffect();

    /**
     * 设置美颜参数
     *
     * @param enabled
     * @param lighteningLevel
     * @param smoothnessLevel
     * @param rednessLevel
     */
    int setBeautyEffectOptions(boolean enabled, float lighteningLevel, float smoothnessLevel, float rednessLevel);

    /**
     * 设置是否开启暗光增强
     * @return
     */
    int setLowlightEnhanceOptions(boolean enabled);

    /**
     * 暂停/恢复发送本地视频流
     *
     * @param mute
     * @return
     */
    boolean muteLocalVideoStream(boolean mute);

    /**
     *
     * @param isMute 是否暂停本地视频采集,true: 暂停采集 false: 重新采集
     * @return
     */
    boolean muteLocalVideoStreamOnly(boolean isMute);

    /**
     * 暂停/恢复订阅所有用户的音频流
     * @param mute
     * @return
     */
    boolean muteAllRemoteAudioStream(boolean mute);

    /**
     * 单流画面 视频暂停/恢复订阅所有用户的视频流
     * @param mute
     * @return
     */
    boolean muteAllRemoteVideoStream(boolean mute);
    /**
     * @param channelId 频道名字
     * @param userId   用户 ID
     * @param token    加入频道所需的令牌
     * @param options
     * @return
     */
    boolean join(String channelId,String userId,String token, Map options);


    /**
     * @param config  扩展频道配置
     * @param iChannelListener  监听回调
     * @return
     */
    boolean joinEx(ExEngineConfig config, IChannelListener iChannelListener);

    /**
     * Declared with an explicit public, which interface methods already have.
     */
    public void leave();

    /**
     * EngineConfig fields start with defaults, such as speaker role, big resolution and
     * CHANNEL_PROFILE_VOICE_LIVE, so a config passed without changes carries those values.
     */
    boolean initEngine(EngineConfig engineConfig);

    /**
     * Called by Engines.releaseEngine on the caller's thread and by FlutterApi.dispose on a
     * separate background thread, so implementations may run it off the main thread.
     */
    void releaseEngine();

}
