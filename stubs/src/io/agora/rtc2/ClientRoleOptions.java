/*
 * Stand-in for io.agora.rtc2.ClientRoleOptions of the Agora RTC SDK 4.2.6 (not the library).
 */
package io.agora.rtc2;

public class ClientRoleOptions {
    public int audienceLatencyLevel = 2;
}
