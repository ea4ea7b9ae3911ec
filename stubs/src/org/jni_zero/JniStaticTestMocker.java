/*
 * Stand-in for org.jni_zero.JniStaticTestMocker of Chromium's jni_zero (not the library).
 */
package org.jni_zero;

public interface JniStaticTestMocker<T> {
    void setInstanceForTesting(T instance);
}
