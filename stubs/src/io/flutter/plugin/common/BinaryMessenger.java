/*
 * Stand-in for io.flutter.plugin.common.BinaryMessenger of the Flutter embedding (not the
 * library). The stand-in carries method calls as objects instead of bytes: the platform side sets
 * one handler per channel for the calls Dart makes, and sends calls towards Dart. DartExecutor
 * implements it and also lets a test or a script play the Dart side.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Receives the calls that Dart makes on channel; null removes the handler. */
    void setPlatformHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends call to Dart on channel; result (may be null) gets Dart's answer. */
    void sendToDart(String channel, MethodCall call, MethodChannel.Result result);
}
