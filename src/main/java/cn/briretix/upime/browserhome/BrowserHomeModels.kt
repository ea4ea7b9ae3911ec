/*
 * The browser home page's data as it crosses the board's channel: bookmark categories, favourites,
 * and the items the board sends to add or remove favourites. encode() gives the map the channel
 * carries.
 */
package cn.briretix.upime.browserhome

data class BrowserHomeBookmarkModel(val name: String, val url: String, val icon: String) {
    fun encode(): Map<String, Any?> = mapOf("name" to name, "url" to url, "icon" to icon)
}

data class BrowserHomeCategoryModel(val title: String, val bookmarks: List<BrowserHomeBookmarkModel>) {
    fun encode(): Map<String, Any?> = mapOf("title" to title, "bookmarks" to bookmarks.map { it.encode() })
}

data class BrowserHomeFavoriteItemModel(val name: String, val url: String, val id: String?, val icon: String) {
    fun encode(): Map<String, Any?> = mapOf("name" to name, "url" to url, "id" to id, "icon" to icon)
}

/** A favourite the board wants removed. */
data class BrowserHomeFavoriteWireItem(val id: String)

/** A page the board wants added to the favourites. */
data class BrowserHomeFavoriteCandidateItem(val name: String, val url: String, val icon: String)
