/*
 * Stand-in for io.agora.rtc2.video.BeautyOptions of the Agora RTC SDK 4.2.6 (not the library).
 */
package io.agora.rtc2.video;

public class BeautyOptions {
    public int lighteningContrastLevel = 1;
    public float lighteningLevel;
    public float smoothnessLevel;
    public float rednessLevel;
    public float sharpnessLevel;
}
