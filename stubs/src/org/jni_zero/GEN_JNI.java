/*
 * Stand-in for org.jni_zero.GEN_JNI of Chromium's jni_zero (not the library): the native entry
 * points that the crwebview Jni classes call. They are declared native and no library provides
 * them, so a call fails with UnsatisfiedLinkError, as it does before the engine is loaded.
 */
package org.jni_zero;

public final class GEN_JNI {
    public static final boolean TESTING_ENABLED = false;
    public static final boolean REQUIRE_MOCK = false;

    private GEN_JNI() {
    }

    public static native void org_chromium_android_1crwebview_aw_AwBrowserContext_clearFormData(long nativeAwBrowserContext);

    public static native void org_chromium_android_1crwebview_aw_AwBrowserContext_clearPersistentOriginTrialStorageForTesting(long nativeAwBrowserContext);

    public static native Object org_chromium_android_1crwebview_aw_AwBrowserContext_getDefaultContextName();

    public static native Object org_chromium_android_1crwebview_aw_AwBrowserContext_getDefaultContextRelativePath();

    public static native Object org_chromium_android_1crwebview_aw_AwBrowserContext_getDefaultJava();

    public static native long org_chromium_android_1crwebview_aw_AwBrowserContext_getQuotaManagerBridge(long nativeAwBrowserContext);

    public static native boolean org_chromium_android_1crwebview_aw_AwBrowserContext_hasFormData(long nativeAwBrowserContext);

    public static native void org_chromium_android_1crwebview_aw_AwBrowserContext_setServiceWorkerIoThreadClient(long nativeAwBrowserContext, Object client);

    public static native void org_chromium_android_1crwebview_aw_AwBrowserContext_startPrefetchRequest(long nativeAwBrowserContext, String url, Object excludedPrefetchParams, Object callback, Object executor);

    public static native Object org_chromium_android_1crwebview_aw_AwBrowserContext_updateServiceWorkerXRequestedWithAllowListOriginMatcher(long nativeAwBrowserContext, Object[] allowedOriginRules);

    public static native boolean org_chromium_android_1crwebview_aw_AwBrowserContextStore_checkNamedContextExists(String name);

    public static native boolean org_chromium_android_1crwebview_aw_AwBrowserContextStore_deleteNamedContext(String name);

    public static native Object org_chromium_android_1crwebview_aw_AwBrowserContextStore_getNamedContextJava(String name, boolean createIfAbsent);

    public static native Object org_chromium_android_1crwebview_aw_AwBrowserContextStore_getNamedContextPathForTesting(String name);

    public static native Object org_chromium_android_1crwebview_aw_AwBrowserContextStore_listAllContexts();
}
