/*
 * Forwards each AwBrowserContext.Natives call to the matching static GEN_JNI entry point, passing
 * the native handle and arguments through unchanged and casting results back to their Java types.
 * get() chooses which implementation callers use: a mock registered through TEST_HOOKS when
 * testing is enabled, otherwise a new forwarding object once the native library is confirmed
 * loaded. The mock lives in a static field, so every later get() call sees it.
 */
package org.chromium.android_crwebview.aw;

import org.jni_zero.GEN_JNI;
import org.jni_zero.JniStaticTestMocker;
import org.jni_zero.NativeLibraryLoadedStatus;

class AwBrowserContextJni implements AwBrowserContext.Natives {
    /**
     * Null until TEST_HOOKS sets it; once set, get() hands it out in place of a new forwarding
     * object.
     */
    private static AwBrowserContext.Natives testInstance;
    public static final JniStaticTestMocker<AwBrowserContext.Natives> TEST_HOOKS = new JniStaticTestMocker<AwBrowserContext.Natives>() {
        @Override
        public void setInstanceForTesting(AwBrowserContext.Natives instance) {
            // Rejects mocks when testing is disabled, so outside tests get() always reaches the
            // real native entry points.
            if (!GEN_JNI.TESTING_ENABLED) {
                throw new RuntimeException("Tried to set a JNI mock when mocks aren't enabled!");
            }
            AwBrowserContextJni.testInstance = instance;
        }
    };

    
    @Override
    public void clearFormData(long nativeAwBrowserContext){
        // The long argument is passed as given and is not checked here, so a zero or stale handle
        // goes straight to native code.
        GEN_JNI.org_chromium_android_1crwebview_aw_AwBrowserContext_clearFormData(nativeAwBrowserContext);
    }

    
    @Override
    public void clearPersistentOriginTrialStorageForTesting(long nativeAwBrowserContext){
        GEN_JNI.org_chromium_android_1crwebview_aw_AwBrowserContext_clearPersistentOriginTrialStorageForTesting(nativeAwBrowserContext);
    }

    
    @Override
    public String getDefaultContextName(){
        // The cast narrows the entry point's result; a value of any other non-null type would
        // throw ClassCastException here.
        return (String) GEN_JNI.org_chromium_android_1crwebview_aw_AwBrowserContext_getDefaultContextName();
    }

    
    @Override
    public String getDefaultContextRelativePath(){
        return (String) GEN_JNI.org_chromium_android_1crwebview_aw_AwBrowserContext_getDefaultContextRelativePath();
    }

    
    @Override
    public org.chromium.android_crwebview.aw.AwBrowserContext getDefaultJava(){
        return (org.chromium.android_crwebview.aw.AwBrowserContext) GEN_JNI.org_chromium_android_1crwebview_aw_AwBrowserContext_getDefaultJava();
    }

    
    @Override
    public long getQuotaManagerBridge(long nativeAwBrowserContext){
        return GEN_JNI.org_chromium_android_1crwebview_aw_AwBrowserContext_getQuotaManagerBridge(nativeAwBrowserContext);
    }

    
    @Override
    public boolean hasFormData(long nativeAwBrowserContext){
        return GEN_JNI.org_chromium_android_1crwebview_aw_AwBrowserContext_hasFormData(nativeAwBrowserContext);
    }

    
    @Override
    public void setServiceWorkerIoThreadClient(long nativeAwBrowserContext,org.chromium.android_crwebview.aw.AwContentsIoThreadClient client){
        GEN_JNI.org_chromium_android_1crwebview_aw_AwBrowserContext_setServiceWorkerIoThreadClient(nativeAwBrowserContext, client);
    }

    
    @Override
    public void startPrefetchRequest(long nativeAwBrowserContext,String url,org.chromium.android_crwebview.aw.AwPrefetchParameters excludedPrefetchParams,org.chromium.android_crwebview.aw.AwPrefetchOperationCallback callback,java.util.concurrent.Executor executor){
        GEN_JNI.org_chromium_android_1crwebview_aw_AwBrowserContext_startPrefetchRequest(nativeAwBrowserContext, url, excludedPrefetchParams, callback, executor);
    }

    
    @Override
    public String[] updateServiceWorkerXRequestedWithAllowListOriginMatcher(long nativeAwBrowserContext,java.lang.String[] allowedOriginRules){
        // Both the rules array and the returned String array cross the boundary as is, and no null
        // or empty handling happens on the Java side.
        return (String[]) GEN_JNI.org_chromium_android_1crwebview_aw_AwBrowserContext_updateServiceWorkerXRequestedWithAllowListOriginMatcher(nativeAwBrowserContext, allowedOriginRules);
    }

    public static org.chromium.android_crwebview.aw.AwBrowserContext.Natives get() {
        if (GEN_JNI.TESTING_ENABLED) {
            if (testInstance != null) {
                return testInstance;
            }
            // With REQUIRE_MOCK set, a missing mock is treated as an error instead of falling back
            // to the real native code.
            if (GEN_JNI.REQUIRE_MOCK) {
                throw new UnsupportedOperationException("No mock found for the native implementation of AwBrowserContext.Natives. The current configuration requires implementations be mocked.");
            }
        }
        // Reached only on the non-mock path, so tests that register a mock never need the native
        // library loaded.
        NativeLibraryLoadedStatus.checkLoaded();
        // Each call builds a new object with no fields, so all instances behave the same.
        return new AwBrowserContextJni();
    }
}
