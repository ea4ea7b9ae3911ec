/*
 * Holds the app's board engine (StyleUpime) and the board of the class that is running. init
 * creates the engine once, at start, with the app's parameters and resource provider; the live
 * class code reads styleUpime to launch classes, and hands in each board as it becomes ready.
 */
package cn.briretix.yxt.util.upime

import android.content.Context
import cn.briretix.upime.IResourceProvider
import cn.briretix.upime.StyleUpime
import cn.briretix.upime.UpimeBoard
import cn.briretix.upime.UpimeParameter
import java.io.File

class UpimeParamsUtil private constructor() {

    /** The board engine; null until init has run. */
    var styleUpime: StyleUpime? = null

    /** The board of the class or lesson preparation on screen; null when none is. */
    var controller: UpimeBoard? = null
        private set

    fun setUpimeController(upimeBoard: UpimeBoard?) {
        controller = upimeBoard
    }

    /** Creates the board engine for appId, logging into the app's files. */
    fun init(context: Context, appId: String?, provider: IResourceProvider) {
        val parameter = UpimeParameter()
        parameter.appId = appId
        parameter.logDir = File(context.filesDir, "upime_log").absolutePath
        styleUpime = StyleUpime.create(context, parameter, provider)
    }

    companion object {
        val instance: UpimeParamsUtil by lazy { UpimeParamsUtil() }
    }
}
