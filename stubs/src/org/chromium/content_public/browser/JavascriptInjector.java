/*
 * Stand-in for org.chromium.content_public.browser.JavascriptInjector of Chromium (not the
 * library): adds a Java object to a page's contents under a name.
 */
package org.chromium.content_public.browser;

import java.lang.annotation.Annotation;

public final class JavascriptInjector {
    private final WebContents webContents;

    private JavascriptInjector(WebContents webContents) {
        this.webContents = webContents;
    }

    public static JavascriptInjector fromWebContents(WebContents webContents) {
        return new JavascriptInjector(webContents);
    }

    public void addPossiblyUnsafeInterface(Object object, String name, Class<? extends Annotation> requiredAnnotation) {
        webContents.addJavascriptInterface(name, object);
    }
}
