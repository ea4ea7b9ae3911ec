/*
 * The app's main backend API (RetrofitHelper.getService()), read through RxJava. Each method
 * answers with the "obj" of the server's envelope.
 */
package cn.briretix.yxt.http.api

import cn.briretix.yxt.http.api.request.BasicReq
import cn.briretix.yxt.http.api.request.CheckAndrodDeviceReq
import cn.briretix.yxt.http.api.request.CustomConfigRequest
import cn.briretix.yxt.http.api.request.LocalCacheRequest
import cn.briretix.yxt.http.api.request.GetPolyvSignRequest
import cn.briretix.yxt.http.api.request.OrgSettingReq
import cn.briretix.yxt.http.api.request.StudentHomeworkUploadTokenReq
import cn.briretix.yxt.http.api.request.TeacherHomeworkUploadTokenReq
import cn.briretix.yxt.http.api.request.UploadTokenByLocationPathReq
import cn.briretix.yxt.http.api.request.UploadTokenReq
import cn.briretix.yxt.http.api.request.UserDownFileListRequest
import cn.briretix.yxt.http.api.request.WkProgressRequest
import cn.briretix.yxt.http.api.response.CustomConfigResponse
import cn.briretix.yxt.http.api.response.GetPolyvSignResponse
import cn.briretix.yxt.http.api.response.HomeworkUploadTokenResp
import cn.briretix.yxt.http.api.response.OrgSettingResp
import cn.briretix.yxt.http.api.response.TokenResp
import cn.briretix.yxt.http.bean.DownloadCourseBean
import io.reactivex.rxjava3.core.Observable
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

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

    /** Credentials to upload a file to the object storage. */
    @POST("api/getUploadToken")
    fun getUploadToken(@Body request: UploadTokenReq): Observable<TokenResp>

    /** Credentials to upload a video to the object storage. */
    @POST("api/getVideoUploadToken")
    fun getVideoUploadToken(@Body request: BasicReq): Observable<TokenResp>

    /** Credentials to upload a new version of an existing file. */
    @POST("api/getUploadTokenByLocationPath")
    fun getUploadTokenByLocationPath(@Body request: UploadTokenByLocationPathReq): Observable<TokenResp>

    /** Credentials to upload a student's homework answer. */
    @POST("api/getStudentHomeworkUploadToken")
    fun getStudentHomeworkUploadToken(@Body request: StudentHomeworkUploadTokenReq): Observable<HomeworkUploadTokenResp>

    /** Credentials to upload a teacher's homework files. */
    @POST("api/getTeacherHomeworkUploadToken")
    fun getTeacherHomeworkUploadToken(@Body request: TeacherHomeworkUploadTokenReq): Observable<HomeworkUploadTokenResp>

    /** Credentials to upload a video to the video cloud. */
    @POST("api/getPolyvSign")
    fun getPolyvSign(@Body request: GetPolyvSignRequest): Observable<GetPolyvSignResponse>

    /** Reports how far a micro lesson was watched. */
    @POST("api/setWkProgress")
    fun setWkProgress(@Body request: WkProgressRequest): Observable<Any>

    /** Any file by its address (absolute or on the server), streamed. */
    @Streaming
    @GET
    fun downloadFile(@Url url: String): Call<ResponseBody>
}
