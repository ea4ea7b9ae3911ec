/*
 * Stand-in for the Chromium WebView (crwebview) class of the same name (not the library); the
 * engine is not in this build, so this is a plain stand-in with the members that are called.
 */
package org.chromium.android_crwebview.webkit;

import java.io.InputStream;

public class WebResourceResponse {
    private final String mimeType;
    private final String encoding;
    private final InputStream data;

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
    }
}
