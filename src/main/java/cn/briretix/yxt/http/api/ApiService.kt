/*
 * The app's main backend API (RetrofitHelper.getService()), read through RxJava. Each method
 * answers with the "obj" of the server's envelope.
 */
package cn.briretix.yxt.http.api

import cn.briretix.yxt.http.api.request.AreaCodeRequest
import cn.briretix.yxt.http.api.request.CheckAndrodDeviceReq
import cn.briretix.yxt.http.api.request.CommonEmptyReq
import cn.briretix.yxt.http.api.request.CustomConfigRequest
import cn.briretix.yxt.http.api.request.LoginReq
import cn.briretix.yxt.http.api.request.OrgSettingReq
import cn.briretix.yxt.http.api.request.SendSmsCodeReq
import cn.briretix.yxt.http.api.response.CustomConfigResponse
import cn.briretix.yxt.http.api.response.LoginPowChallenge
import cn.briretix.yxt.http.api.response.LoginResp
import cn.briretix.yxt.http.api.response.OrgSettingResp
import cn.briretix.yxt.http.model.AreaCodeBean
import cn.briretix.yxt.http.model.CapaChaId
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {

    /** Reports the device model at the first launch. */
    @POST("api/checkAndrodDevice")
    fun checkAndrodDevice(@Body request: CheckAndrodDeviceReq): Observable<Any>

    /** The custom configuration of the organisation that the package's OEM name stands for. */
    @POST("api/getCustomConfig")
    fun getCustomConfig(@Body request: CustomConfigRequest): Observable<CustomConfigResponse>

    /** The settings of one organisation (guest start). */
    @POST("api/getNcOrgSetting")
    fun getNcOrgSetting(@Body request: OrgSettingReq): Observable<OrgSettingResp>

    /** A fresh slider-captcha id for the captcha page. */
    @POST("api/getCapaChaId")
    fun getCapaChaId(): Observable<CapaChaId>

    /** Sends an SMS code to a phone that passed the slider captcha. */
    @POST("api/sendSmsCode")
    fun sendSmsCode(@Body request: SendSmsCodeReq): Observable<Any>

    /** The login proof-of-work challenge. */
    @POST("api/getLoginPow")
    fun getLoginPow(@Body request: CommonEmptyReq): Observable<LoginPowChallenge>

    /** Login with the phone-login ticket; several accounts answer with mutiOrg only. */
    @POST("api/loginByPhone")
    fun loginByPhone(@Body request: LoginReq): Observable<LoginResp>

    /** Login with the login name and the MD5 of the password. */
    @POST("api/login")
    fun login(@Body request: LoginReq): Observable<LoginResp>

    /** The area codes in a language, in groups. */
    @POST("api/getAreaCode")
    fun getAreaCode(@Body request: AreaCodeRequest): Observable<AreaCodeBean>
}
