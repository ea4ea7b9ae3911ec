/*
 * Ids of the engine calls and callbacks that an error report names: the first element of each
 * list sent to the error-code listeners.
 */
package cn.briretix.prtcw;

public interface ConstantMethodID {
    int ERRORING = 1000;
    int joinChannel = 1001;
    int setClientRole = 1002;
    int setChannelProfile = 1003;
    int setAudioProfile = 1004;
    int enableAudioVolumeIndication = 1005;
    int enableVideo = 1006;
    int setVideoEncoderConfiguration = 1007;
    int enableDualStreamMode = 1008;
    int enableAudio_disableAudio = 1009;
    int enableVideo_disableVideo = 1010;
    int enableLocalAudio = 1011;
    int enableLocalVideo = 1012;
    int muteLocalAudioStream = 1013;
    int muteLocalVideoStream = 1014;
    int muteRemoteAudioStream = 1015;
    int muteRemoteVideoStream = 1016;
    int muteAllRemoteAudioStream = 1017;
    int muteAllRemoteVideoStream = 1018;
    int setRemoteVideoStreamType = 1019;
    int setLocalRenderMode = 1020;
    int setRemoteRenderMode = 1021;
    int setupRemoteVideo = 1022;
    int onConnectionStateChanged = 1023;
    int onFirstRemoteVideoFrame = 1024;
}
