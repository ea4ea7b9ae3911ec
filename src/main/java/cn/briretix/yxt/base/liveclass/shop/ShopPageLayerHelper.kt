/*
 * Keeps the shop page above whatever the host draws over its content (the board's native views).
 */
package cn.briretix.yxt.base.liveclass.shop

import android.view.View

object ShopPageLayerHelper {
    fun bringContentToFront(overlay: View?) {
        overlay ?: return
        overlay.bringToFront()
        overlay.elevation = 100f
        (overlay.parent as? View)?.invalidate()
    }
}
