/*
 * Stand-in for io.flutter.embedding.engine.plugins.activity.ActivityAware of the Flutter
 * embedding (not the library): a plugin that is told when its engine's screen (FlutterFragment's
 * or FlutterActivity's activity) attaches and detaches.
 */
package io.flutter.embedding.engine.plugins.activity;

import androidx.annotation.NonNull;

public interface ActivityAware {
    void onAttachedToActivity(@NonNull ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
