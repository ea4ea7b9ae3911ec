/*
 * The answer to adding or removing favourites: success (with the added favourite), or a failure
 * code and message.
 */
package cn.briretix.upime.browserhome

class BrowserHomeMutationPayload private constructor(
    val success: Boolean,
    val item: BrowserHomeFavoriteItemModel?,
    val code: Int?,
    val message: String?,
) {
    fun encode(): Map<String, Any?> = mapOf(
        "success" to success,
        "item" to item?.encode(),
        "code" to code,
        "message" to message,
    )

    companion object {
        const val CODE_EXCEPTION = 9

        @JvmStatic
        fun success(item: BrowserHomeFavoriteItemModel? = null) = BrowserHomeMutationPayload(true, item, null, null)

        @JvmStatic
        fun fail(code: Int?, message: String?) = BrowserHomeMutationPayload(false, null, code, message)
    }
}
