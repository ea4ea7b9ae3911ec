/*
 * Stand-in for io.flutter.plugin.common.PluginRegistry of the Flutter embedding (not the
 * library): only the activity-result listener that plugins implement.
 */
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {
    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
