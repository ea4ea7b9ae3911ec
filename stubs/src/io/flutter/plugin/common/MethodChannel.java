/*
 * Stand-in for io.flutter.plugin.common.MethodChannel of the Flutter embedding (not the library):
 * a named channel over a BinaryMessenger. Arguments and answers pass through the standard codec,
 * so a value the real codec refuses fails here too.
 */
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(@NonNull String method, @Nullable Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(@NonNull String method, @Nullable Object arguments, @Nullable Result callback) {
        messenger.sendToDart(name, new MethodCall(method, StandardMessageCodec.INSTANCE.carry(arguments)), callback);
    }

    public void setMethodCallHandler(@Nullable MethodCallHandler handler) {
        messenger.setPlatformHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(@NonNull MethodCall call, @NonNull Result result);
    }

    public interface Result {
        void success(@Nullable Object result);

        void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails);

        void notImplemented();
    }
}
