/*
 * Reads the board's add and remove requests: removal takes a list of ids, of {id} maps, or a map
 * holding such a list under "items" or "ids"; an addition takes {name, url, icon}.
 */
package cn.briretix.upime.browserhome

fun parseFavoriteWireRemoveList(params: Any?): List<BrowserHomeFavoriteWireItem> {
    val list = when (params) {
        is Map<*, *> -> (params["items"] ?: params["ids"]) as? List<*>
        is List<*> -> params
        else -> null
    }
    return list.orEmpty().mapNotNull { item ->
        val id = if (item is Map<*, *>) item["id"] else item
        id?.toString()?.takeIf { it.isNotEmpty() }?.let { BrowserHomeFavoriteWireItem(it) }
    }
}

fun parseFavoriteCandidate(params: Any?): BrowserHomeFavoriteCandidateItem {
    val map = params as? Map<*, *> ?: emptyMap<Any, Any>()
    return BrowserHomeFavoriteCandidateItem(
        map["name"]?.toString()?.trim().orEmpty(),
        map["url"]?.toString()?.trim().orEmpty(),
        map["icon"]?.toString().orEmpty(),
    )
}
