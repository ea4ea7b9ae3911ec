/*
 * Answer bean of HttpService; its fields come with the part that reads it.
 */
package cn.briretix.yxt.http.api.response

open class CollectionResponse {
    /** The favourite's id, which removing it names. */
    var _id: String? = null
}
