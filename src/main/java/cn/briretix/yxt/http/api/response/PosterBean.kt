/*
 * A poster template: its thumbnail in the chooser, the full picture, and whether it is chosen.
 */
package cn.briretix.yxt.http.api.response

data class PosterBean(
    var iconUrl: String,
    var posterUrl: String,
    var checked: Boolean
)
