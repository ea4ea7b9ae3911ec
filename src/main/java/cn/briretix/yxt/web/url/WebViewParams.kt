/*
 * A page that an H5 page asks to open in a new web view: the page (appType) and its query.
 */
package cn.briretix.yxt.web.url

class WebViewParams(val appType: String, val query: Map<String, Any?>)
