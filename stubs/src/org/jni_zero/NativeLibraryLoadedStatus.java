/*
 * Stand-in for org.jni_zero.NativeLibraryLoadedStatus of Chromium's jni_zero (not the library).
 * The crwebview native library is not in this build, so it is never loaded.
 */
package org.jni_zero;

public final class NativeLibraryLoadedStatus {
    private NativeLibraryLoadedStatus() {
    }

    public static void checkLoaded() {
        throw new RuntimeException("The crwebview native library is not loaded");
    }
}
