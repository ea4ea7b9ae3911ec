/*
 * Opens the live class's pages that stand on their own: the shop page as a screen, in the
 * orientation its caller chose.
 */
package cn.briretix.yxt.router.live

import android.content.Context
import android.content.Intent

object LiveClassRouterManager {

    fun openShopPage(context: Context, url: String, orientation: Int) {
        val intent = Intent().setClassName(context, "cn.briretix.yxt.base.liveclass.shop.ShopPageActivity")
            .putExtra("shop_page_url", url)
            .putExtra("shop_page_requested_orientation", orientation)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
