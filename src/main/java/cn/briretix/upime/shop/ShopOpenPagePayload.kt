/*
 * The board asks the host to open a shop (or other embedded) page at url.
 */
package cn.briretix.upime.shop

data class ShopOpenPagePayload(val url: String)
