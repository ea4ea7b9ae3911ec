/*
 * Marks the time the app's own camera screen is open: the classroom then neither counts the user
 * as away nor leaves the class for split-screen.
 */
package com.briretix.plasoliveclassandroidsdk.util

object InAppCameraMultiWindowGuard {
    @Volatile
    private var active = false

    @JvmStatic
    fun begin() {
        active = true
    }

    @JvmStatic
    fun end() {
        active = false
    }

    @JvmStatic
    fun isActive(): Boolean = active
}
