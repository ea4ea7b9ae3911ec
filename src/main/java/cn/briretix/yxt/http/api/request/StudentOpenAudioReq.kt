/* Asks whether students may open the microphone in a meeting. */
package cn.briretix.yxt.http.api.request

open class StudentOpenAudioReq(val meetingId: String) : BasicReq()
