/*
 * Stand-in for io.agora.rtc2.IAgoraEventHandler of the Agora RTC SDK 4.2.6 (not the library):
 * the type of RtcEngineConfig.mEventHandler. The stand-in engine calls the callbacks of
 * IRtcEngineEventHandler, which implements it.
 */
package io.agora.rtc2;

public interface IAgoraEventHandler {
}
