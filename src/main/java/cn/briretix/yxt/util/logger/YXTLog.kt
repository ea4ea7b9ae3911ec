/*
 * The app's log facade: every part logs through it with a tag and a message, and optionally a
 * Throwable. A message may be any object (a Throwable passed alone is logged with its stack trace).
 * printLongLog splits a long text into logcat-sized chunks so nothing is cut off.
 */
package cn.briretix.yxt.util.logger

import android.util.Log

object YXTLog {

    /** logcat drops the rest of an entry beyond about 4 KB. */
    private const val MAX_LOG_LENGTH = 3000

    @JvmStatic
    @JvmOverloads
    fun d(tag: String?, msg: Any?, tr: Throwable? = null) = log(Log.DEBUG, tag, msg, tr)

    @JvmStatic
    @JvmOverloads
    fun i(tag: String?, msg: Any?, tr: Throwable? = null) = log(Log.INFO, tag, msg, tr)

    @JvmStatic
    @JvmOverloads
    fun w(tag: String?, msg: Any?, tr: Throwable? = null) = log(Log.WARN, tag, msg, tr)

    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, msg: Any?, tr: Throwable? = null) = log(Log.ERROR, tag, msg, tr)

    /**
     * Logs text of any length at the given priority, one chunk of at most MAX_LOG_LENGTH UTF-8 bytes
     * per entry.
     */
    @JvmStatic
    fun printLongLog(priority: Int, tag: String?, msg: String?) {
        val text = msg ?: "null"
        var start = 0
        do {
            val end = chunkEnd(text, start)
            Log.println(priority, tag ?: "YXTLog", text.substring(start, end))
            start = end
        } while (start < text.length)
    }

    private fun chunkEnd(text: String, start: Int): Int {
        var end = start
        var bytes = 0
        while (end < text.length) {
            val cp = text.codePointAt(end)
            val size = when {
                cp < 0x80 -> 1
                cp < 0x800 -> 2
                cp < 0x10000 -> 3
                else -> 4
            }
            if (bytes + size > MAX_LOG_LENGTH) break
            bytes += size
            end += Character.charCount(cp)
        }
        return end
    }

    private fun log(priority: Int, tag: String?, msg: Any?, tr: Throwable?) {
        val text = when {
            msg is Throwable -> Log.getStackTraceString(msg)
            tr != null -> msg.toString() + "\n" + Log.getStackTraceString(tr)
            else -> msg.toString()
        }
        printLongLog(priority, tag, text)
    }
}
