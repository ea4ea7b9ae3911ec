/*
 * Stand-in for org.chromium.android_crwebview.aw.AwBrowserContextStore of the Chromium WebView
 * (crwebview), not the library: only its native interface, which AwBrowserContextStoreJni
 * implements.
 */
package org.chromium.android_crwebview.aw;

public class AwBrowserContextStore {
    interface Natives {
        boolean checkNamedContextExists(String name);

        boolean deleteNamedContext(String name);

        AwBrowserContext getNamedContextJava(String name, boolean createIfAbsent);

        String getNamedContextPathForTesting(String name);

        String[] listAllContexts();
    }
}
