/*
 * Asks for an SMS code after the slider captcha (sendSmsCode): the phone with its area code, the
 * purpose (3 login, 5 bind a student's phone, 6 a teacher's) and the captcha page's result.
 */
package cn.briretix.yxt.http.api.request

class SendSmsCodeReq(
    val phone: String?,
    val mobileCode: String?,
    val type: Int,
    val validation: String?,
)
