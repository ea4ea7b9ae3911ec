/*
 * The body of the logins (RetrofitHelper.getService().loginByPhone / login): the phone-login
 * ticket from checkSms, or the login name with the MD5 of the password; the chosen account when a
 * phone has several; the device; and the proof-of-work answer LoginPowRepository.attach puts in.
 */
package cn.briretix.yxt.http.api.request

class LoginReq(
    var phone: String? = null,
    var mobileCode: String? = null,
    var requestId: String? = null,
    var requestToken: String? = null,
    var loginName: String? = null,
    var password: String? = null,
    var loginId: Int? = null,
    var loginType: Int? = null,
    var deviceId: String? = null,
    var deviceName: String? = null,
    var systemInfo: String? = null,
    var clientVersion: String? = null,
    var pow: LoginPowPayload? = null,
)
