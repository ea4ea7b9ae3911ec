/*
 * Stand-in for io.flutter.embedding.engine.plugins.PluginRegistry of the Flutter embedding (not
 * the library): the plugins attached to one engine, one instance per plugin class.
 */
package io.flutter.embedding.engine.plugins;

import androidx.annotation.NonNull;

public interface PluginRegistry {
    void add(@NonNull FlutterPlugin plugin);

    boolean has(@NonNull Class<? extends FlutterPlugin> pluginClass);

    FlutterPlugin get(@NonNull Class<? extends FlutterPlugin> pluginClass);

    void remove(@NonNull Class<? extends FlutterPlugin> pluginClass);

    void removeAll();
}
