/*
 * The avatar (face) monitoring settings that Dart sends with setAvatarMonitorParams: whether face
 * detection runs, how often the camera is checked, and after how many checks without a face the
 * picture is reported.
 */
package cn.briretix.prtcw;

public class AvatarMonitoring {
    private boolean detectionEnabled;
    private int detectionIntervalMs = 1000;
    private int abnormalDetectionCount = 3;

    public void updateSettings(boolean enabled, int intervalMs, int abnormalCount) {
        detectionEnabled = enabled;
        detectionIntervalMs = intervalMs;
        abnormalDetectionCount = abnormalCount;
    }

    public boolean isDetectionEnabled() {
        return detectionEnabled;
    }

    public int getDetectionIntervalMs() {
        return detectionIntervalMs;
    }

    public int getAbnormalDetectionCount() {
        return abnormalDetectionCount;
    }
}
