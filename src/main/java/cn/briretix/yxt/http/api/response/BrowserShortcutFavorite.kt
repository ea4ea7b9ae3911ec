/*
 * A favourite page of the user's browser home.
 */
package cn.briretix.yxt.http.api.response

open class BrowserShortcutFavorite {
    var id: String? = null
    var snapName: String? = null
    var snapUrl: String? = null
    var snapIcon: String? = null
}
