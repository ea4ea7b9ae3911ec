/*
 * Stand-in for io.flutter.embedding.engine.FlutterEngine of the Flutter embedding (not the
 * library). There is no Flutter runtime or Dart program here: the engine holds the Dart executor
 * (its messenger, which also lets a test play the Dart side), the platform-view registry and the
 * plugins. Like the real engine it registers the app's plugins on creation through
 * io.flutter.plugins.GeneratedPluginRegistrant.registerWith(FlutterEngine), when that class
 * exists.
 */
package io.flutter.embedding.engine;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {
    private static final String TAG = "FlutterEngine";
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewsController platformViewsController = new PlatformViewsController();
    private final EnginePlugins plugins;
    private boolean destroyed;

    public FlutterEngine(@NonNull Context context) {
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        plugins = new EnginePlugins(new FlutterPlugin.FlutterPluginBinding(applicationContext, this));
        registerGeneratedPlugins();
    }

    private void registerGeneratedPlugins() {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", FlutterEngine.class)
                    .invoke(null, this);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "No GeneratedPluginRegistrant; no plugin was registered");
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "Plugins could not be registered", e);
        }
    }

    @NonNull
    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    @NonNull
    public PluginRegistry getPlugins() {
        return plugins;
    }

    @NonNull
    public EnginePlugins getActivityControlSurface() {
        return plugins;
    }

    @NonNull
    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** Detaches every plugin and disposes the platform views; the engine is not used again. */
    public void destroy() {
        if (destroyed) {
            return;
        }
        plugins.detachFromActivity();
        plugins.removeAll();
        platformViewsController.disposeAll();
        destroyed = true;
    }
}
