/*
 * Whether a folder already holds a file of that name ("duplicate"), and that file.
 */
package cn.briretix.yxt.http.api.response

import com.google.gson.annotations.SerializedName

open class CheckDuplicateFileResponse {
    @SerializedName("duplicate")
    var isDuplicate: Boolean? = null
    var file: SameFile? = null

    /** The id of the file of the same name, null when there is none. */
    val fileId: String?
        get() = file?.id

    class SameFile {
        var id: String? = null
    }
}
