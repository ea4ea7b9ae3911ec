/*
 * Callbacks for the start, end and failure of speech, with an error message.
 */
package cn.briretix.yxt.util.system.tts

interface TTSListener {
    fun onStart()
    fun onDone()
    fun onError(message: String)
}
