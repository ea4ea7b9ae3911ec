/*
 * Bitmaps the classroom keeps while it runs (screenshots, avatars); the classroom recycles them
 * when it closes.
 */
package com.briretix.plasoliveclassandroidsdk.util

import android.graphics.Bitmap

class ImageUtil private constructor() {
    private val bitmaps = mutableListOf<Bitmap>()

    fun keep(bitmap: Bitmap) {
        bitmaps.add(bitmap)
    }

    fun onRecycleBitmap() {
        bitmaps.forEach { if (!it.isRecycled) it.recycle() }
        bitmaps.clear()
    }

    companion object {
        private val INSTANCE = ImageUtil()

        @JvmStatic
        fun getInstance(): ImageUtil = INSTANCE
    }
}
