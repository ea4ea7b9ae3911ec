/*
 * Stand-in for org.chromium.android_crwebview.aw.AwContentsIoThreadClient of the Chromium WebView (crwebview),
 * not the library: a parameter type of the native interfaces.
 */
package org.chromium.android_crwebview.aw;

public class AwContentsIoThreadClient {
}
