/* Adds a page to the browser home's favourites. */
package cn.briretix.yxt.http.api.request

open class BrowserShortcutFavoriteAddReq(val snapName: String, val snapUrl: String, val snapIcon: String) : BasicReq()
