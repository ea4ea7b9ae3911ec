/*
 * Stand-in for io.agora.rtc2.SimulcastStreamConfig of the Agora RTC SDK 4.2.6 (not the library):
 * the settings of the small (low) video stream.
 */
package io.agora.rtc2;

import io.agora.rtc2.video.VideoEncoderConfiguration;

public class SimulcastStreamConfig {
    public VideoEncoderConfiguration.VideoDimensions dimensions;
    public int bitrate;
    public int framerate;
}
