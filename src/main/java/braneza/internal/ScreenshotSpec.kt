/*
 * Captures, at construction, the activity's default display size in real pixels and its density in
 * dpi; the values never change after that.
 */
package braneza.internal

import android.app.Activity
import android.graphics.Point
import android.view.Display

class ScreenshotSpec(activity: Activity) {

    val width: Int

    val height: Int

    val densityDpi: Int

    init {
        val display = activity.windowManager.defaultDisplay!!
        val displaySize = getDisplaySize(display)
        this.width = displaySize.x
        this.height = displaySize.y
        densityDpi = activity.resources.displayMetrics.densityDpi
    }

    private fun getDisplaySize(display: Display): Point {
        val point = Point()
        // getRealSize gives the full display size without subtracting system decoration.
        display.getRealSize(point)
        return point
    }

}
