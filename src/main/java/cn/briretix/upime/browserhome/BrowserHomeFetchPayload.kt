/*
 * The answer to the board's fetch of the browser home page: kind 0 skipped (no host), 1 success
 * with categories and favourites, 2 failure with a code and message.
 */
package cn.briretix.upime.browserhome

class BrowserHomeFetchPayload private constructor(
    val kind: Int,
    val categories: List<BrowserHomeCategoryModel>,
    val favorites: List<BrowserHomeFavoriteItemModel>,
    val code: Int?,
    val message: String?,
) {
    fun encode(): Map<String, Any?> = mapOf(
        "kind" to kind,
        "categories" to categories.map { it.encode() },
        "favorites" to favorites.map { it.encode() },
        "code" to code,
        "message" to message,
    )

    companion object {
        @JvmStatic
        fun skipped() = BrowserHomeFetchPayload(0, emptyList(), emptyList(), null, null)

        @JvmStatic
        fun success(categories: List<BrowserHomeCategoryModel>, favorites: List<BrowserHomeFavoriteItemModel>) =
            BrowserHomeFetchPayload(1, categories, favorites, null, null)

        @JvmStatic
        fun failure(code: Int?, message: String?) = BrowserHomeFetchPayload(2, emptyList(), emptyList(), code, message)
    }
}
