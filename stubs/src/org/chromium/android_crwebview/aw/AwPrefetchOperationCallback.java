/*
 * Stand-in for org.chromium.android_crwebview.aw.AwPrefetchOperationCallback of the Chromium
 * WebView (crwebview), not the library: a parameter type of the native interfaces.
 */
package org.chromium.android_crwebview.aw;

public interface AwPrefetchOperationCallback {
}
