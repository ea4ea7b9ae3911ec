/*
 * Asks the host for an embedded page URL and always answers through the callback with a non-null
 * string. The answer is empty when the host or the request is missing, or when the host hands back
 * null.
 */
package cn.briretix.upime.embed

import cn.briretix.upime.IShopUrlHost
import cn.briretix.upime.ShopUrlCallback
import cn.briretix.upime.shop.EmbedPageUrlRequest

/**
 * 嵌入内容地址解析入口：通过 [IShopUrlHost] 请求拼装完成的 URL；缺少 host 或请求时回调空串。
 */
object EmbedPageUrlResolver {
    @JvmStatic
    fun resolve(
        host: IShopUrlHost?,
        request: EmbedPageUrlRequest?,
        callback: ShopUrlCallback,
    ) {
        if (host == null || request == null) {
            callback.onResult("")
            return
        }
        host.getEmbedPageUrl(request) { url ->
            callback.onResult(url.orEmpty())
        }
    }
}
