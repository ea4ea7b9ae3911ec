/*
 * Stand-in for org.chromium.android_crwebview.aw.AwContents of the Chromium WebView (crwebview),
 * not the library: a WebView's contents holder.
 */
package org.chromium.android_crwebview.aw;

import org.chromium.content_public.browser.WebContents;

public class AwContents {
    private final WebContents webContents = new WebContents();

    public WebContents getWebContents() {
        return webContents;
    }
}
