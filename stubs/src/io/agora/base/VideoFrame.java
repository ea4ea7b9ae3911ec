/*
 * Stand-in for io.agora.base.VideoFrame of the Agora RTC SDK 4.2.6 (not the library). The
 * stand-in engine captures no camera, so no frame is ever made; the type exists for the frame
 * observer signatures.
 */
package io.agora.base;

public class VideoFrame {
}
