/*
 * Settings of the second (joinEx) channel, read from the Dart call's arguments.
 */
package cn.briretix.prtcw;

import java.util.Map;

public class ExEngineConfig {
    public int vendorType;
    public String appId;
    public int localUid;
    public String token;
    public String channel;
    public Map options;
    public int streamMode;

    @Override
    public String toString() {
        return "[ vendorType: " + vendorType + ", channel: " + channel + ", localUid: " + localUid
                + ", streamMode: " + streamMode + " ]";
    }
}
