/*
 * Stand-in for io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding of the Flutter
 * embedding (not the library): the attached activity and its activity-result listeners.
 */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.PluginRegistry;

public interface ActivityPluginBinding {
    @NonNull
    Activity getActivity();

    void addActivityResultListener(@NonNull PluginRegistry.ActivityResultListener listener);

    void removeActivityResultListener(@NonNull PluginRegistry.ActivityResultListener listener);
}
