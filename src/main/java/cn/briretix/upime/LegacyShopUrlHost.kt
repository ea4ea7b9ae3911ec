/*
 * Lets hosts written against getShopPageUrl satisfy IShopUrlHost: the final getEmbedPageUrl passes
 * the request and callback on unchanged. Subclasses implement only getShopPageUrl and
 * openShopPageUrl.
 */
package cn.briretix.upime

import cn.briretix.upime.shop.EmbedPageUrlRequest

abstract class LegacyShopUrlHost : IShopUrlHost {
    final override fun getEmbedPageUrl(request: EmbedPageUrlRequest, callback: ShopUrlCallback) {
        getShopPageUrl(request, callback)
    }

    @Deprecated(message = "Override getEmbedPageUrl directly, or keep using LegacyShopUrlHost.getShopPageUrl")
    abstract fun getShopPageUrl(request: EmbedPageUrlRequest, callback: ShopUrlCallback)
}
