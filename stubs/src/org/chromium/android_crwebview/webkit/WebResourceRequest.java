/*
 * Stand-in for the Chromium WebView (crwebview) class of the same name (not the library); the
 * engine is not in this build, so this is a plain stand-in with the members that are called.
 */
package org.chromium.android_crwebview.webkit;

import android.net.Uri;

public interface WebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();
}
