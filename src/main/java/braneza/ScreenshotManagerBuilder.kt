/*
 * Collects an optional action order, PIXEL_COPY then VIEW_DRAW unless replaced, and hands it to
 * ScreenshotManager with the activity and view.
 */
package braneza

import android.app.Activity
import android.view.View

/** Builds a ScreenshotManager of an activity's view. */
class ScreenshotManagerBuilder(private val activity: Activity, private val view: View) {

    private var order = ScreenshotActionOrder.pixelCopyFirst()

    fun withCustomActionOrder(order: ScreenshotActionOrder): ScreenshotManagerBuilder {
        this.order = order
        return this
    }

    fun build() = ScreenshotManager(activity, view, order)
}
