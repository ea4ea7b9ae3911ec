/*
 * Asks for the screenshot rule of one device model (ScreenUtil).
 */
package cn.briretix.yxt.http.api.request

class CheckScreenshotModelReq(var model: String?) : BasicReq()
