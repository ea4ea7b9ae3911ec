/*
 * A ring that fills clockwise from the top with the progress (0..max).
 */
package cn.briretix.yxt.commonui.bar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CircleProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var max = 100
    private var progress = 0
    /**
     * Three density-independent pixels converted to pixels once; both paints and the oval inset
     * share this value.
     */
    private val stroke = 3 * resources.displayMetrics.density
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        color = Color.parseColor("#FFE5E5E5")
    }
    private val bar = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        color = Color.parseColor("#FF2F6FED")
    }
    private val oval = RectF()

    fun setMax(max: Int) {
        this.max = max
        invalidate()
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A stroke is centred on its path, so the oval is inset by half the stroke on each side;
        // without this, half the ring would be clipped at the view's edges.
        oval.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2)
        canvas.drawArc(oval, 0f, 360f, false, track)
        if (max > 0) {
            // With max 200 and progress 50, the sweep is 90°, from the top to three o'clock.
            // Progress outside 0..max is clamped first, and a max of 0 or less draws only the
            // track.
            canvas.drawArc(oval, -90f, 360f * progress.coerceIn(0, max) / max, false, bar)
        }
    }
}
