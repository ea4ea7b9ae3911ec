/*
 * The stages of one utterance, delivered to the callback of TTSManager.speak.
 */
package cn.briretix.yxt.util.system.tts

/** 一次朗读的进展。 */
sealed class TTSEvent {
    object Start : TTSEvent()
    object Done : TTSEvent()
    data class Error(val message: String) : TTSEvent()
}
