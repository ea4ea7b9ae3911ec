/*
 * Stand-in for io.agora.rtc2.RtcEngineEx of the Agora RTC SDK 4.2.6 (not the library): the
 * multi-channel methods that are called, with the SDK's signatures. LocalRtcEngine implements
 * them.
 */
package io.agora.rtc2;

import io.agora.rtc2.video.VideoEncoderConfiguration;

public abstract class RtcEngineEx extends RtcEngine {

    public abstract int joinChannelEx(String token, RtcConnection connection, ChannelMediaOptions options,
            IRtcEngineEventHandler eventHandler);

    public abstract int leaveChannelEx(RtcConnection connection);

    public abstract int setDualStreamModeEx(Constants.SimulcastStreamMode mode, SimulcastStreamConfig streamConfig,
            RtcConnection connection);

    public abstract int setVideoEncoderConfigurationEx(VideoEncoderConfiguration config, RtcConnection connection);
}
