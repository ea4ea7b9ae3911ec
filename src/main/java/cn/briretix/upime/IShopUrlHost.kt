/*
 * Callbacks a host supplies to give shop embed page URLs and open shop pages.
 */
package cn.briretix.upime

import cn.briretix.upime.shop.EmbedPageUrlRequest
import cn.briretix.upime.shop.ShopOpenPagePayload

interface IShopUrlHost {
    fun getEmbedPageUrl(request: EmbedPageUrlRequest, callback: ShopUrlCallback)

    fun openShopPageUrl(payload: ShopOpenPagePayload)
}
