/*
 * Stand-in for io.flutter.embedding.engine.dart.DartExecutor of the Flutter embedding (not the
 * library). No Dart program runs here: the executor records the entrypoint it was asked to run and
 * is the engine's messenger. Whoever plays the Dart side (a test, a start script) calls
 * invokeFromDart to call the platform's channel handlers, and sets setDartHandler to answer the
 * calls the app sends towards Dart; a channel without a Dart handler answers notImplemented, as a
 * Dart side without that method does. Every call and answer is delivered on the main looper, as
 * the platform thread delivers them.
 */
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Handler platformThread = new Handler(Looper.getMainLooper());
    private final Map<String, MethodChannel.MethodCallHandler> platformHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    private DartEntrypoint entrypoint;

    public void executeDartEntrypoint(@NonNull DartEntrypoint dartEntrypoint) {
        if (entrypoint == null) {
            entrypoint = dartEntrypoint;
        }
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    @Nullable
    public DartEntrypoint getDartEntrypoint() {
        return entrypoint;
    }

    @Override
    public synchronized void setPlatformHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    @Override
    public void sendToDart(String channel, MethodCall call, MethodChannel.Result result) {
        platformThread.post(() -> deliver(dartHandler(channel), call, result));
    }

    /** The Dart side: answers the calls the app makes on channel; null removes it. */
    public synchronized void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            dartHandlers.remove(channel);
        } else {
            dartHandlers.put(channel, handler);
        }
    }

    /** The Dart side: calls method on channel; result gets the platform's answer. */
    public void invokeFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        final MethodCall call = new MethodCall(method, StandardMessageCodec.INSTANCE.carry(arguments));
        platformThread.post(() -> deliver(platformHandler(channel), call, result));
    }

    private synchronized MethodChannel.MethodCallHandler platformHandler(String channel) {
        return platformHandlers.get(channel);
    }

    private synchronized MethodChannel.MethodCallHandler dartHandler(String channel) {
        return dartHandlers.get(channel);
    }

    private void deliver(MethodChannel.MethodCallHandler handler, MethodCall call, MethodChannel.Result result) {
        Reply reply = new Reply(result);
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, reply);
        } catch (RuntimeException e) {
            if (reply.done) {
                throw e;
            }
            reply.error("error", e.getMessage(), String.valueOf(e));
        }
    }

    /** Passes one answer back through the codec on the main looper; a second answer is an error. */
    private final class Reply implements MethodChannel.Result {
        private final MethodChannel.Result target;
        private boolean done;

        Reply(MethodChannel.Result target) {
            this.target = target;
        }

        private void finish() {
            if (done) {
                throw new IllegalStateException("Reply already submitted");
            }
            done = true;
        }

        @Override
        public void success(@Nullable Object value) {
            finish();
            final Object carried = StandardMessageCodec.INSTANCE.carry(value);
            if (target != null) {
                platformThread.post(() -> target.success(carried));
            }
        }

        @Override
        public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
            finish();
            final Object carried = StandardMessageCodec.INSTANCE.carry(errorDetails);
            if (target != null) {
                platformThread.post(() -> target.error(errorCode, errorMessage, carried));
            }
        }

        @Override
        public void notImplemented() {
            finish();
            if (target != null) {
                platformThread.post(target::notImplemented);
            }
        }
    }

    public static class DartEntrypoint {
        @NonNull
        public final String pathToBundle;
        @NonNull
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(@NonNull String pathToBundle, @NonNull String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        @NonNull
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("flutter_assets", "main");
        }
    }
}
