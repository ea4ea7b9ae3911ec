/* Removes favourites of the browser home. */
package cn.briretix.yxt.http.api.request

open class BrowserShortcutFavoriteDeleteReq(val ids: List<String>) : BasicReq()
