/*
 * Wraps the platform TextToSpeech engine on the application context so callers can ask whether
 * Chinese speech is usable and speak text with a callback per utterance. The engine initializes
 * asynchronously: checks made before then are queued and answered when the init listener runs.
 * Each speak call gets a fresh utterance id mapped to its callback; engine progress is posted to
 * the main thread and looked up by that id, and the final event removes the entry. release shuts
 * the engine down, so it must come last.
 */
package cn.briretix.yxt.util.system.tts

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.Locale

/**
 * 系统 TextToSpeech 的封装：初始化（中文）、可用性检查、朗读一段文字（开始 / 结束 / 出错回调）、停止、释放。
 */
class TTSManager(context: Context) {

    /** code 0 = 可用；1 = 引擎初始化失败；2 = 不支持中文。 */
    data class CheckResult(val code: Int)

    private val mainHandler = Handler(Looper.getMainLooper())
    private var initStatus: Int? = null
    private val pendingChecks = ArrayList<(CheckResult) -> Unit>()
    private val callbacks = HashMap<String, (TTSEvent) -> Unit>()
    private var utteranceSeq = 0

    private val tts: TextToSpeech = TextToSpeech(context.applicationContext) { status ->
        initStatus = status
        if (status == TextToSpeech.SUCCESS) {
            setupEngine()
        }
        // The queue is copied and emptied before the callbacks run, so each queued check is
        // answered once.
        val checks = ArrayList(pendingChecks)
        pendingChecks.clear()
        checks.forEach { it(currentResult()) }
    }

    private fun setupEngine() {
        tts.language = Locale.CHINA
        tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String) = dispatch(utteranceId, TTSEvent.Start, false)
            override fun onDone(utteranceId: String) = dispatch(utteranceId, TTSEvent.Done, true)
            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String) = dispatch(utteranceId, TTSEvent.Error("tts error"), true)
            override fun onError(utteranceId: String, errorCode: Int) =
                dispatch(utteranceId, TTSEvent.Error("tts error $errorCode"), true)
            override fun onStop(utteranceId: String, interrupted: Boolean) =
                dispatch(utteranceId, TTSEvent.Done, true)
        })
    }

    private fun dispatch(utteranceId: String, event: TTSEvent, last: Boolean) {
        mainHandler.post {
            // Start keeps the entry while Done, Error and Stop remove it, so a callback gets at
            // most one final event.
            val callback = if (last) callbacks.remove(utteranceId) else callbacks[utteranceId]
            callback?.invoke(event)
        }
    }

    private fun currentResult(): CheckResult = when {
        initStatus != TextToSpeech.SUCCESS -> CheckResult(1)
        // isLanguageAvailable returns 0 or more when the language is usable and a negative value
        // when its data is missing or unsupported, both giving code 2.
        tts.isLanguageAvailable(Locale.CHINA) < TextToSpeech.LANG_AVAILABLE -> CheckResult(2)
        else -> CheckResult(0)
    }

    fun isInitialized(): Boolean = initStatus == TextToSpeech.SUCCESS

    /** 引擎初始化完成后回调检查结果（已完成则立即回调）。 */
    fun checkAvailableForWeb(callback: (CheckResult) -> Unit) {
        if (initStatus == null) {
            pendingChecks.add(callback)
        } else {
            callback(currentResult())
        }
    }

    fun speak(text: String, callback: (TTSEvent) -> Unit) {
        // Ids run tts_1, tts_2 and so on for this manager.
        val utteranceId = "tts_${++utteranceSeq}"
        callbacks[utteranceId] = callback
        // QUEUE_FLUSH drops any speech in progress; its onStop then delivers Done to the earlier
        // callback.
        if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId) != TextToSpeech.SUCCESS) {
            callbacks.remove(utteranceId)
            callback(TTSEvent.Error("speak failed"))
        }
    }

    fun stop() {
        tts.stop()
    }

    fun release() {
        callbacks.clear()
        tts.stop()
        tts.shutdown()
    }
}
