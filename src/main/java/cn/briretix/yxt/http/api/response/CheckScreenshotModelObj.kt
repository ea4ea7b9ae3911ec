/*
 * Holds a model string with two nullable flags; omitted fields default to empty or null.
 */
package cn.briretix.yxt.http.api.response

data class CheckScreenshotModelObj(
    val model: String = "",
    val useScreenshot: Boolean? = null,
    val useEmbeddedWebView: Boolean? = null,
)
