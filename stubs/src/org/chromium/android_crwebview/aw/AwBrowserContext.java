/*
 * Stand-in for org.chromium.android_crwebview.aw.AwBrowserContext of the Chromium WebView
 * (crwebview), not the library: only its native interface, which AwBrowserContextJni implements.
 */
package org.chromium.android_crwebview.aw;

import java.util.concurrent.Executor;

/**
 * Every call in Natives except getDefaultContextName, getDefaultContextRelativePath and
 * getDefaultJava takes nativeAwBrowserContext as its first argument.
 */
public class AwBrowserContext {
    interface Natives {
        void clearFormData(long nativeAwBrowserContext);

        void clearPersistentOriginTrialStorageForTesting(long nativeAwBrowserContext);

        String getDefaultContextName();

        String getDefaultContextRelativePath();

        AwBrowserContext getDefaultJava();

        long getQuotaManagerBridge(long nativeAwBrowserContext);

        boolean hasFormData(long nativeAwBrowserContext);

        void setServiceWorkerIoThreadClient(long nativeAwBrowserContext, AwContentsIoThreadClient client);

        void startPrefetchRequest(long nativeAwBrowserContext, String url, AwPrefetchParameters excludedPrefetchParams,
                AwPrefetchOperationCallback callback, Executor executor);

        String[] updateServiceWorkerXRequestedWithAllowListOriginMatcher(long nativeAwBrowserContext,
                String[] allowedOriginRules);
    }
}
