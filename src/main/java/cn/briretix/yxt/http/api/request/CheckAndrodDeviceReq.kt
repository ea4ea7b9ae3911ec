/*
 * Reports the device model once, at the first launch (SplashActivity).
 */
package cn.briretix.yxt.http.api.request

class CheckAndrodDeviceReq(var model: String?) : BasicReq()
