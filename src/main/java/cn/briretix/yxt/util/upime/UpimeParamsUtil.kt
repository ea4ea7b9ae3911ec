/*
 * Holds the app's board engine (StyleUpime) and the board of the class that is running. init
 * creates the engine once, at start (MainApplication), with the app's parameters and a resource
 * provider, which is this object; the live class code reads styleUpime to launch classes, and
 * hands in each board as it becomes ready (setUpimeController). As resource provider it gives the
 * board the teaching-material page, signs the board's queries with the user's token, and answers
 * resource ids that are local files or web addresses as they are.
 */
package cn.briretix.yxt.util.upime

import android.content.Context
import cn.briretix.Globals
import cn.briretix.upime.IResourceProvider
import cn.briretix.upime.StyleUpime
import cn.briretix.upime.UpimeBoard
import cn.briretix.upime.UpimeParameter
import cn.briretix.upime.WebviewObject
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.web.url.SingleUrlGetter
import java.io.File
import java.lang.ref.WeakReference
import java.net.URLEncoder

class UpimeParamsUtil private constructor() : IResourceProvider {

    /** The board engine; null until init has run. */
    var styleUpime: StyleUpime? = null
    private var context: Context? = null

    /** The board of the class or lesson preparation on screen; null when none is. */
    var controller: UpimeBoard? = null
        private set

    fun setUpimeController(upimeBoard: UpimeBoard?) {
        controller = upimeBoard
        Globals.currentUpimeBoard = upimeBoard?.let { WeakReference(it) }
    }

    /** Creates the board engine for appId, logging into the app's files. */
    fun init(context: Context, appId: String?, provider: IResourceProvider) {
        this.context = context.applicationContext
        val parameter = UpimeParameter()
        parameter.appId = appId
        parameter.logDir = File(context.filesDir, "upime_log").absolutePath
        styleUpime = StyleUpime.create(context, parameter, provider)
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
        val instance: UpimeParamsUtil by lazy { UpimeParamsUtil() }
    }
}
