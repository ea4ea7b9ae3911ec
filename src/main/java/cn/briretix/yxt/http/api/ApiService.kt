/*
 * The app's main backend API (RetrofitHelper.getService()), read through RxJava. Each method
 * answers with the "obj" of the server's envelope.
 */
package cn.briretix.yxt.http.api

import cn.briretix.yxt.http.api.request.CheckAndrodDeviceReq
import cn.briretix.yxt.http.api.request.CustomConfigRequest
import cn.briretix.yxt.http.api.request.LocalCacheRequest
import cn.briretix.yxt.http.api.request.OrgSettingReq
import cn.briretix.yxt.http.api.request.UserDownFileListRequest
import cn.briretix.yxt.http.bean.DownloadCourseBean
import cn.briretix.yxt.http.api.response.CustomConfigResponse
import cn.briretix.yxt.http.api.response.OrgSettingResp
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

    /** Makes an offline cache record of a course file; answers it with the address of its package. */
    @POST("api/localCache")
    fun localCache(@Body request: LocalCacheRequest): Observable<DownloadCourseBean>

    /** A fresh package address of one of the user's cache records. */
    @POST("api/getCacheDownloadUrl")
    fun getCacheDownloadUrl(@Body request: UserDownFileListRequest): Observable<DownloadCourseBean>

    /** The user's cache records by id (validity, watch count left). */
    @POST("api/list")
    fun list(@Body request: UserDownFileListRequest): Observable<List<DownloadCourseBean>>
}
