/*
 * Whether a student may open the microphone in a meeting (1 yes).
 */
package cn.briretix.yxt.http.api.response

open class StudentOpenAudioResp {
    var canOpenAudio: Int = 0
}
