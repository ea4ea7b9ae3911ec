/*
 * Answer bean of HttpService; its fields come with the part that reads it.
 */
package cn.briretix.yxt.http.bean

open class FileDataCenterBean {
    /** The file a favourite folder's entry stands for. */
    var originId: String? = null
}
