/*
 * Stand-in for io.flutter.plugin.platform.PlatformView of the Flutter embedding (not the
 * library): an Android view that Dart embeds.
 */
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
