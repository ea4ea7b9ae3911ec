/*
 * Turns loosely typed channel arguments into request and open-page payloads. It returns null
 * instead of throwing when the argument is not a map or the required key is absent or blank.
 */
package cn.briretix.upime.shop

/**
 * 从通道传入的原始 map 中构造强类型载荷：需带非空 `appType`。
 */
@Suppress("UNCHECKED_CAST")
fun parseEmbedPageUrlRequestFromChannel(params: Any?): EmbedPageUrlRequest? {
    // The cast only checks that params is a Map, and each value is turned into a string, so
    // {"appType": 12} yields appType "12".
    val m = params as? Map<String, Any?> ?: return null
    val appType = m["appType"]?.toString()?.trim().orEmpty()
    // Values are trimmed first, so " x " becomes "x" while "   " gives null.
    if (appType.isEmpty()) return null
    return EmbedPageUrlRequest(appType)
}

@Deprecated("Use parseEmbedPageUrlRequestFromChannel", ReplaceWith("parseEmbedPageUrlRequestFromChannel(params)"))
fun parseShopUrlRequestFromChannel(params: Any?): EmbedPageUrlRequest? =
    parseEmbedPageUrlRequestFromChannel(params)

/**
 * 解析打开页面的 arguments：需带非空 `url`。
 */
fun parseShopOpenPageFromChannel(params: Any?): ShopOpenPagePayload? {
    val m = params as? Map<*, *> ?: return null
    val url = m["url"]?.toString()?.trim().orEmpty()
    if (url.isEmpty()) return null
    return ShopOpenPagePayload(url = url)
}

@Deprecated("Use EmbedPageUrlRequest", ReplaceWith("EmbedPageUrlRequest"))
typealias ShopUrlRequest = EmbedPageUrlRequest
