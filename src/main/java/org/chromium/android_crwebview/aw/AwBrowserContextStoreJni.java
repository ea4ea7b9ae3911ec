/*
 * Routes AwBrowserContextStore.Natives calls, which look contexts up by name, to static GEN_JNI
 * entry points and casts their results to AwBrowserContext, String or String[]. get() returns a
 * registered test mock when testing is enabled, and otherwise returns a new forwarding object
 * after the native library check. The static testInstance field is the only shared state.
 */
package org.chromium.android_crwebview.aw;

import org.jni_zero.GEN_JNI;
import org.jni_zero.JniStaticTestMocker;
import org.jni_zero.NativeLibraryLoadedStatus;

class AwBrowserContextStoreJni implements AwBrowserContextStore.Natives {
    /**
     * Written only through TEST_HOOKS and read by get(); it stays set for the rest of the process.
     */
    private static AwBrowserContextStore.Natives testInstance;
    public static final JniStaticTestMocker<AwBrowserContextStore.Natives> TEST_HOOKS = new JniStaticTestMocker<AwBrowserContextStore.Natives>() {
        @Override
        public void setInstanceForTesting(AwBrowserContextStore.Natives instance) {
            // Setting a mock without testing enabled fails immediately instead of being silently
            // ignored.
            if (!GEN_JNI.TESTING_ENABLED) {
                throw new RuntimeException("Tried to set a JNI mock when mocks aren't enabled!");
            }
            AwBrowserContextStoreJni.testInstance = instance;
        }
    };

    
    @Override
    public boolean checkNamedContextExists(java.lang.String name){
        return GEN_JNI.org_chromium_android_1crwebview_aw_AwBrowserContextStore_checkNamedContextExists(name);
    }

    
    @Override
    public boolean deleteNamedContext(java.lang.String name){
        return GEN_JNI.org_chromium_android_1crwebview_aw_AwBrowserContextStore_deleteNamedContext(name);
    }

    
    @Override
    public org.chromium.android_crwebview.aw.AwBrowserContext getNamedContextJava(java.lang.String name,boolean createIfAbsent){
        // createIfAbsent is passed through to native code, which decides whether a missing name
        // yields a new context.
        return (org.chromium.android_crwebview.aw.AwBrowserContext) GEN_JNI.org_chromium_android_1crwebview_aw_AwBrowserContextStore_getNamedContextJava(name, createIfAbsent);
    }

    
    @Override
    public String getNamedContextPathForTesting(java.lang.String name){
        return (String) GEN_JNI.org_chromium_android_1crwebview_aw_AwBrowserContextStore_getNamedContextPathForTesting(name);
    }

    
    @Override
    public java.lang.String[] listAllContexts(){
        return (String[]) GEN_JNI.org_chromium_android_1crwebview_aw_AwBrowserContextStore_listAllContexts();
    }

    public static org.chromium.android_crwebview.aw.AwBrowserContextStore.Natives get() {
        if (GEN_JNI.TESTING_ENABLED) {
            if (testInstance != null) {
                return testInstance;
            }
            if (GEN_JNI.REQUIRE_MOCK) {
                // REQUIRE_MOCK turns a missing mock into a failure instead of falling back to the
                // real native calls.
                throw new UnsupportedOperationException("No mock found for the native implementation of AwBrowserContextStore.Natives. The current configuration requires implementations be mocked.");
            }
        }
        // Skipped whenever a mock was returned above, so mocked tests never touch the native
        // library.
        NativeLibraryLoadedStatus.checkLoaded();
        return new AwBrowserContextStoreJni();
    }
}
