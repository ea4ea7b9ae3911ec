/*
 * Stand-in for io.agora.rtc2.RtcConnection of the Agora RTC SDK 4.2.6 (not the library): names
 * one connection of the engine by channel and local uid.
 */
package io.agora.rtc2;

public class RtcConnection {
    public String channelId;
    public int localUid;

    public RtcConnection() {
    }

    public RtcConnection(String channelId, int localUid) {
        this.channelId = channelId;
        this.localUid = localUid;
    }

    @Override
    public String toString() {
        return "RtcConnection{" + channelId + ", " + localUid + "}";
    }
}
