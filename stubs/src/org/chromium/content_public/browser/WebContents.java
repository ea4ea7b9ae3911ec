/*
 * Stand-in for org.chromium.content_public.browser.WebContents of Chromium (not the library): a
 * page's contents; here only the JavaScript interfaces added to it.
 */
package org.chromium.content_public.browser;

import java.util.HashMap;
import java.util.Map;

public class WebContents {
    private final Map<String, Object> javascriptInterfaces = new HashMap<>();

    void addJavascriptInterface(String name, Object object) {
        javascriptInterfaces.put(name, object);
    }

    public void removeJavascriptInterface(String name) {
        javascriptInterfaces.remove(name);
    }
}
