/*
 * Stand-in for io.agora.rtc2.video.LowLightEnhanceOptions of the Agora RTC SDK 4.2.6 (not the
 * library).
 */
package io.agora.rtc2.video;

public class LowLightEnhanceOptions {
    public int lowlightEnhanceMode;
    public int lowlightEnhanceLevel;
}
