/*
 * The app's hold on the board SDK. init (from MainApplication) creates StyleUpime with this object
 * as its resource provider; the class screens then launch boards through styleUpime, and the
 * board that is running is kept through setUpimeController. As resource provider it gives the
 * board the teaching-material page, signs the board's queries with the user's token, and answers
 * resource ids that are local files or web addresses as they are.
 */
package cn.briretix.yxt.util.upime

import android.content.Context
import cn.briretix.Globals
import cn.briretix.upime.IResourceProvider
import cn.briretix.upime.StyleUpime
import cn.briretix.upime.UpimeBoard
import cn.briretix.upime.WebviewObject
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.web.url.SingleUrlGetter
import java.io.File
import java.lang.ref.WeakReference
import java.net.URLEncoder

class UpimeParamsUtil private constructor() : IResourceProvider {
    var styleUpime: StyleUpime? = null
        private set
    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext
        styleUpime = StyleUpime.create(context, APP_ID, this)
    }

    fun setUpimeController(upimeBoard: UpimeBoard?) {
        Globals.currentUpimeBoard = upimeBoard?.let { WeakReference(it) }
    }

    override fun getExtFileName(params: Any?, callback: IResourceProvider.Callback) {
        callback.onResult(existingResource(params?.toString()))
    }

    override fun getPreParseFileName(fileId: Any?, suffix: String?, callback: IResourceProvider.Callback) {
        callback.onResult(existingResource(fileId?.toString()))
    }

    override fun getWebviewUrl(type: Int, callback: IResourceProvider.Callback) {
        callback.onResult(
            if (type == WebviewObject.TYPE_TEACH_MATERIAL) SingleUrlGetter.getTeachingMaterialUrl(context, false, 1) else null
        )
    }

    override fun signQuery(params: MutableMap<String, Any>, callback: IResourceProvider.Callback) {
        val query = params.toSortedMap().entries.joinToString("&") { (key, value) ->
            key + "=" + URLEncoder.encode(value.toString(), "UTF-8")
        }
        val token = URLEncoder.encode(LoginRespUtil.getToken(), "UTF-8")
        callback.onResult(if (query.isEmpty()) "access_token=$token" else "$query&access_token=$token")
    }

    override fun supportResourceCenter(): Boolean = false

    override fun showResourceCenter(checkAi: Boolean) {
        YXTLog.i(TAG, "The app has no resource center for the board. checkAi=$checkAi")
    }

    /** A web address, or the path of a file that exists; anything else has no local file. */
    private fun existingResource(id: String?): String? = when {
        id.isNullOrEmpty() -> null
        id.startsWith("http://") || id.startsWith("https://") -> id
        File(id.removePrefix("file://")).isFile -> id.removePrefix("file://")
        else -> null
    }

    companion object {
        private const val TAG = "UpimeParamsUtil"
        private const val APP_ID = "yxt"
        val instance: UpimeParamsUtil by lazy { UpimeParamsUtil() }
    }
}
