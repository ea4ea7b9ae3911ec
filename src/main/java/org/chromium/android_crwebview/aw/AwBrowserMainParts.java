/*
 * Holds one process-wide boolean in a static field; the setter overwrites it, and it reads false
 * until set.
 */
package org.chromium.android_crwebview.aw;

public class AwBrowserMainParts {
    private static boolean sUseWebViewContext;

    public static void setUseWebViewContext(boolean useWebViewContext) {
        sUseWebViewContext = useWebViewContext;
    }

    private static boolean getUseWebViewContext() {
        return sUseWebViewContext;
    }

    private AwBrowserMainParts() {}
}
