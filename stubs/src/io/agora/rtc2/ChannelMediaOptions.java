/*
 * Stand-in for io.agora.rtc2.ChannelMediaOptions of the Agora RTC SDK 4.2.6 (not the library).
 * A null field means "leave as it is" when the options are applied to a connection.
 */
package io.agora.rtc2;

public class ChannelMediaOptions {
    public Boolean publishCameraTrack;
    public Boolean publishMicrophoneTrack;
    public Boolean autoSubscribeAudio;
    public Boolean autoSubscribeVideo;
    public Integer clientRoleType;
    public Integer audienceLatencyLevel;
    public Boolean isAudioFilterable;
    public String parameters;
}
