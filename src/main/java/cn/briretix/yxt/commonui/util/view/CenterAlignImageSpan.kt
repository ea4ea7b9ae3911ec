package cn.briretix.yxt.commonui.util.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/** An image in a text line, centred on the line's height (a class-type badge before a title). */
class CenterAlignImageSpan(drawable: Drawable) : ImageSpan(drawable) {

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val image = drawable
        canvas.save()
        canvas.translate(x, ((bottom - top) - image.bounds.bottom) / 2f + top)
        image.draw(canvas)
        canvas.restore()
    }
}
