/*
 * The fast-live API (RetrofitHelper.getFastLiveService()): live room info, stream addresses,
 * members and watch reports.
 */
package cn.briretix.yxt.http.api

import cn.briretix.yxt.http.api.request.BasicReq
import cn.briretix.yxt.http.bean.fastlive.GetLiveClassUserResp
import cn.briretix.yxt.http.bean.fastlive.GetLiveHistoryResp
import cn.briretix.yxt.http.bean.fastlive.GetLiveInfoResp
import cn.briretix.yxt.http.bean.fastlive.GetLiveUrlResp
import cn.briretix.yxt.http.bean.fastlive.GetUniqueIdResp
import cn.briretix.yxt.http.bean.fastlive.GetUpimeSignReq
import cn.briretix.yxt.http.bean.fastlive.GetUpimeSignResp
import cn.briretix.yxt.http.bean.fastlive.GetUserInfoResp
import cn.briretix.yxt.http.bean.fastlive.WatchInfoReq
import cn.briretix.yxt.http.bean.fastlive.WatchTJReq
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Declares the live room calls that RetrofitHelper builds. Its converter hands each answer's "obj"
 * to the Response, and a code other than 0 makes the suspend call throw ErrorResp instead of
 * returning. Form-encoded calls send their ids as fields, while the JSON-body calls carry the
 * user's access_token through BasicReq.
 */
interface FastLiveService {

    /**
     * The form fields appId, meetingId and subId together select the room.
     */
    @FormUrlEncoded
    @POST("api/fastlive/getLiveInfo")
    suspend fun getLiveInfo(
        @Field("appId") appId: String, @Field("meetingId") meetingId: String, @Field("subId") subId: String
    ): Response<GetLiveInfoResp>

    /**
     * Takes the same three ids as getLiveInfo and answers with the stream addresses.
     */
    @FormUrlEncoded
    @POST("api/fastlive/getLiveUrl")
    suspend fun getLiveUrl(
        @Field("appId") appId: String, @Field("meetingId") meetingId: String, @Field("subId") subId: String
    ): Response<GetLiveUrlResp>

    /**
     * A plain BasicReq body, so the access token is all the server gets.
     */
    @POST("api/fastlive/getUniqueId")
    suspend fun getUniqueId(@Body request: BasicReq): Response<GetUniqueIdResp>

    @POST("api/fastlive/getUpimeSign")
    suspend fun getUpimeSign(@Body request: GetUpimeSignReq): Response<GetUpimeSignResp>

    /** The user (a teacher) of the id, as a one-item list. */
    @FormUrlEncoded
    @POST("api/fastlive/getUserInfo")
    suspend fun getUserInfo(@Field("userId") userId: Int): Response<List<GetUserInfoResp>>

    /**
     * Takes only meetingId, with no appId or subId as getLiveInfo needs.
     */
    @FormUrlEncoded
    @POST("api/fastlive/getLiveClassUser")
    suspend fun getLiveClassUser(@Field("meetingId") meetingId: String): Response<GetLiveClassUserResp>

    /** The students of the live room. */
    @FormUrlEncoded
    @POST("api/fastlive/getLiveStudents")
    suspend fun getLiveStudents(@Field("meetingId") meetingId: String): Response<List<GetUserInfoResp>>

    /**
     * Unlike the other meeting calls, meetingId is an Int here, so a String id must be converted
     * first.
     */
    @FormUrlEncoded
    @POST("api/fastlive/getLiveHistory")
    suspend fun getLiveHistory(@Field("meetingId") meetingId: Int): Response<List<GetLiveHistoryResp>>

    /**
     * The caller needs only success or failure; a refused report throws ErrorResp from the
     * converter.
     */
    @POST("api/fastlive/watchInfo")
    suspend fun watchInfo(@Body request: WatchInfoReq): Response<Any>

    /**
     * As with watchInfo, no payload is read.
     */
    @POST("api/fastlive/watchTJ")
    suspend fun watchTJ(@Body request: WatchTJReq): Response<Any>
}
