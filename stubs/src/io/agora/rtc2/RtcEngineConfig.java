/*
 * Stand-in for io.agora.rtc2.RtcEngineConfig of the Agora RTC SDK 4.2.6 (not the library): what
 * RtcEngine.create needs (app id, context, event handler, log settings).
 */
package io.agora.rtc2;

import android.content.Context;

public class RtcEngineConfig {
    public Context mContext;
    public String mAppId;
    public IAgoraEventHandler mEventHandler;
    public LogConfig mLogConfig;

    public static class LogConfig {
        public String filePath;
        public int fileSizeInKB = 2048;
        public int level;
    }
}
