/*
 * Stand-in for io.agora.rtc2.IRtcEngineEventHandler of the Agora RTC SDK 4.2.6 (not the library):
 * the engine's callbacks that are overridden, with the SDK's signatures and empty defaults, and
 * the data classes they carry.
 */
package io.agora.rtc2;

/**
 * Callbacks here all have empty bodies, and the data classes carry only a few public fields. The
 * SDK's RtcStats and the other data classes have many more fields, which code built against this
 * stub cannot read.
 */
public abstract class IRtcEngineEventHandler implements IAgoraEventHandler {

    public void onError(int err) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onClientRoleChanged(int oldRole, int newRole, ClientRoleOptions newRoleOptions) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
    }

    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    }

    public void onSnapshotTaken(int uid, String filePath, int width, int height, int errCode) {
    }

    public void onFacePositionChanged(int imageWidth, int imageHeight, AgoraFacePositionInfo[] vecRectangle) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onRemoteVideoStats(RemoteVideoStats stats) {
    }

    public void onLocalAudioStateChanged(int state, int error) {
    }

    public void onLocalVideoStateChanged(Constants.VideoSourceType source, int state, int error) {
    }

    public static class RtcStats {
        public int totalDuration;
        public int users;
        public int lastmileDelay;
        public double cpuTotalUsage;
        public double cpuAppUsage;
        public int txPacketLossRate;
        public int rxPacketLossRate;
    }

    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public static class AgoraFacePositionInfo {
        public int x;
        public int y;
        public int width;
        public int height;
        public int distance;
    }

    public static class RemoteVideoStats {
        public int uid;
        public int width;
        public int height;
    }
}
