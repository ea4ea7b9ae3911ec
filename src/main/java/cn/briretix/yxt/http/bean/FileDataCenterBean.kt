/*
 * Answer bean of HttpService; its fields come with the part that reads it.
 */
package cn.briretix.yxt.http.bean

open class FileDataCenterBean {
    var id: String? = null
    var name: String? = null
    /** A folder (true) or a file. */
    var dir: Boolean = false

    /** The file a favourite folder's entry stands for. */
    var originId: String? = null
}
