/*
 * The class records API (RetrofitHelper.getClassService()): recorded lessons and favourites.
 */
package cn.briretix.yxt.http.api

import cn.briretix.yxt.http.api.request.AddFavRequest
import cn.briretix.yxt.http.api.request.RemoveDirFileRequest
import cn.briretix.yxt.http.bean.clazz.AddFavReq
import cn.briretix.yxt.http.bean.clazz.EvaluateInfo
import cn.briretix.yxt.http.bean.clazz.EvaluateReq
import cn.briretix.yxt.http.bean.clazz.FavInfo
import cn.briretix.yxt.http.bean.clazz.FavReq
import cn.briretix.yxt.http.bean.clazz.RecordReq
import cn.briretix.yxt.http.bean.clazz.RemoveFavReq
import cn.briretix.yxt.http.model.HistoryClassEntity
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Every method is a suspend function, so it must be called from a coroutine. Retrofit returns the
 * decoded body directly, and a failed request arrives as a thrown exception rather than a result
 * value. Return types declared nullable accept a null decoded body.
 */
interface ClassService {

    /**
     * Callers must handle null here, since the nullable return lets an empty answer through.
     */
    @POST("api/class/getRecord")
    suspend fun getRecord(@Body request: RecordReq): HistoryClassEntity?

    @POST("api/class/filesFav")
    suspend fun filesFav(@Body request: FavReq): List<FavInfo>?

    @POST("api/class/addFav")
    suspend fun addFav(@Body request: AddFavReq): FavInfo

    /**
     * Answers the same FavInfo as addFav but takes AddFavRequest rather than AddFavReq, so the two
     * request types are not interchangeable.
     */
    @POST("api/class/addDirFav")
    suspend fun addDirFav(@Body request: AddFavRequest): FavInfo

    /**
     * Only completing without an exception matters to callers; the Any? body may be null.
     */
    @POST("api/class/removeFav")
    suspend fun removeFav(@Body request: RemoveFavReq): Any?

    @POST("api/class/removeDirFile")
    suspend fun removeDirFile(@Body request: RemoveDirFileRequest): Any?

    @POST("api/class/getEvaluate")
    suspend fun getEvaluate(@Body request: EvaluateReq): EvaluateInfo
}
