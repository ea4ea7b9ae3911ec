/*
 * The user's browser home: bookmark categories and favourites.
 */
package cn.briretix.yxt.http.api.response

open class BrowserShortcutGetMyResp {
    var categories: List<Category>? = null
    var favorites: List<BrowserShortcutFavorite>? = null

    /**
     * A named group of bookmarks; items stays null when the answer leaves it out.
     */
    class Category {
        var name: String? = null
        var items: List<Item>? = null
    }

    /**
     * One bookmark of a category, with its title, address and icon.
     */
    class Item {
        var name: String? = null
        var url: String? = null
        var icon: String? = null
    }
}
