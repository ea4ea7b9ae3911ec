/*
 * The app's main backend API (RetrofitHelper.getService()), read through RxJava. Each method
 * answers with the "obj" of the server's envelope.
 */
package cn.briretix.yxt.http.api

import cn.briretix.yxt.http.api.msg.GetPopupNoticeListReq
import cn.briretix.yxt.http.api.msg.GetPopupNoticeListResp
import cn.briretix.yxt.http.api.msg.ReadNoticeReq
import cn.briretix.yxt.http.api.request.AreaCodeRequest
import cn.briretix.yxt.http.api.request.BasicReq
import cn.briretix.yxt.http.api.request.CheckAndrodDeviceReq
import cn.briretix.yxt.http.api.request.CouponListReq
import cn.briretix.yxt.http.api.request.CommonEmptyReq
import cn.briretix.yxt.http.api.request.CustomConfigRequest
import cn.briretix.yxt.http.api.request.LocalCacheRequest
import cn.briretix.yxt.http.api.request.DeleteMessageReq
import cn.briretix.yxt.http.api.request.GetMyAddressReq
import cn.briretix.yxt.http.api.request.GetPolyvSignRequest
import cn.briretix.yxt.http.api.request.GroupReq
import cn.briretix.yxt.http.api.request.LoginReq
import cn.briretix.yxt.http.api.request.MessageInfoReq
import cn.briretix.yxt.http.api.request.MessageReq
import cn.briretix.yxt.http.api.request.OrgSettingReq
import cn.briretix.yxt.http.api.request.SendMessageReq
import cn.briretix.yxt.http.api.request.SendSmsCodeReq
import cn.briretix.yxt.http.api.request.StudentHomeworkUploadTokenReq
import cn.briretix.yxt.http.api.request.TeacherHomeworkUploadTokenReq
import cn.briretix.yxt.http.api.request.UploadTokenByLocationPathReq
import cn.briretix.yxt.http.api.request.UploadTokenReq
import cn.briretix.yxt.http.api.request.UserDownFileListRequest
import cn.briretix.yxt.http.api.request.WkProgressRequest
import cn.briretix.yxt.http.api.response.CustomConfigResponse
import cn.briretix.yxt.http.model.CouponsEntity
import cn.briretix.yxt.http.api.response.GetMyAddressResp
import cn.briretix.yxt.http.api.response.GetPolyvSignResponse
import cn.briretix.yxt.http.api.response.HomeworkUploadTokenResp
import cn.briretix.yxt.http.api.response.LoginPowChallenge
import cn.briretix.yxt.http.api.response.LoginResp
import cn.briretix.yxt.http.api.response.OrgSettingResp
import cn.briretix.yxt.http.api.request.GetTeacherListReq
import cn.briretix.yxt.http.api.request.SubmitReportReq
import cn.briretix.yxt.http.api.request.TeacherSetReq
import cn.briretix.yxt.http.api.request.UnbindDeviceReq
import cn.briretix.yxt.http.api.request.UpdateInfoReq
import cn.briretix.yxt.http.api.response.CancelAccountAuthResponse
import cn.briretix.yxt.http.api.response.DeviceListResp
import cn.briretix.yxt.http.api.response.HomeworkSetResp
import cn.briretix.yxt.http.api.response.IsShowReportResp
import cn.briretix.yxt.http.api.response.TeacherListResp
import cn.briretix.yxt.http.api.response.UpdateInfoResp
import cn.briretix.yxt.http.api.response.YxtApkResp
import retrofit2.http.Query

import cn.briretix.yxt.http.api.response.MessageDetailResp
import cn.briretix.yxt.http.bean.MsgEntity
import cn.briretix.yxt.http.api.request.ClassTopRequest
import cn.briretix.yxt.http.api.request.EnableJoinRequest
import cn.briretix.yxt.http.api.request.GetGroupByActiveReq
import cn.briretix.yxt.http.api.request.GroupInfoByStudentReq
import cn.briretix.yxt.http.api.request.GroupInfoReq
import cn.briretix.yxt.http.api.request.InviteCodeReq
import cn.briretix.yxt.http.api.request.ResetStuPwdRequest
import cn.briretix.yxt.http.api.request.SetAliasRequest
import cn.briretix.yxt.http.api.request.StudentGroupInfoReq
import cn.briretix.yxt.http.api.response.GetGroupByActiveResp
import cn.briretix.yxt.http.api.response.GroupInviteCodeResp
import cn.briretix.yxt.http.api.response.StudentGroupDetailResp
import cn.briretix.yxt.http.model.TeacherGroupEntity
import cn.briretix.yxt.http.api.response.PayWxMiniIdResp
import cn.briretix.yxt.http.api.response.TokenResp
import cn.briretix.yxt.http.bean.DownloadCourseBean
import cn.briretix.yxt.http.api.request.BindPhoneReq
import cn.briretix.yxt.http.api.request.OrderDetailRequest
import cn.briretix.yxt.http.api.request.TeacherShareReq
import cn.briretix.yxt.http.api.request.UpdateAddressReq
import cn.briretix.yxt.http.api.request.UpdateHeadIconNormalReq
import cn.briretix.yxt.http.api.request.UserIdReq
import cn.briretix.yxt.http.api.response.AddressResp
import cn.briretix.yxt.http.api.response.NcUserInfo
import cn.briretix.yxt.http.api.response.TeacherGroupResp
import cn.briretix.yxt.http.api.response.TeacherInfo
import cn.briretix.yxt.http.api.response.TeacherShareListResp
import cn.briretix.yxt.http.bean.clazz.GetTeacherByGroupIdReq
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import cn.briretix.yxt.http.model.AreaCodeBean
import cn.briretix.yxt.http.model.CapaChaId
import cn.briretix.yxt.http.api.request.ClassListRequest
import cn.briretix.yxt.http.api.request.GenBsReq
import cn.briretix.yxt.http.api.request.GetBsSignReq
import cn.briretix.yxt.http.api.request.IdReq
import cn.briretix.yxt.http.api.request.LiveClassReq
import cn.briretix.yxt.http.api.request.LiveInfoReq
import cn.briretix.yxt.http.api.response.GenBsResp
import cn.briretix.yxt.http.api.response.GetBsSignResp
import cn.briretix.yxt.http.api.response.TimeTable
import cn.briretix.yxt.http.model.LiveInfoEntity
import cn.briretix.yxt.http.api.msg.GetGroupNoticeListReq
import cn.briretix.yxt.http.api.msg.GetGroupNoticeOneReq
import cn.briretix.yxt.http.api.msg.GetGroupNoticeOneResp
import cn.briretix.yxt.http.api.request.CreateGroupReq
import cn.briretix.yxt.http.api.request.UpdateGroupReq
import cn.briretix.yxt.http.api.request.JoinGroupReq
import cn.briretix.yxt.http.api.request.ExamListReq
import cn.briretix.yxt.http.api.response.ExamListResp
import cn.briretix.yxt.http.api.request.ExamDetailReq
import cn.briretix.yxt.http.api.response.TestDetailResp
import cn.briretix.yxt.http.api.request.QueryExamSummaryRequest
import cn.briretix.yxt.http.api.response.QueryExamSummaryResponse
import cn.briretix.yxt.http.api.request.GroupExamReq
import cn.briretix.yxt.http.api.request.GroupUsersRequest
import cn.briretix.yxt.http.api.response.GroupUsersResponse
import cn.briretix.yxt.http.api.request.RemoveStudentReq
import cn.briretix.yxt.http.api.request.HideQaRequest
import cn.briretix.yxt.http.api.request.QaRequest
import cn.briretix.yxt.http.api.request.QaSearchRequest
import cn.briretix.yxt.http.ask.UpdateAskTypeReq
import cn.briretix.yxt.http.model.QAListEntity
import cn.briretix.yxt.http.ask.QaEvaluateReq
import cn.briretix.yxt.http.ask.QaEvaluateResp
import cn.briretix.yxt.http.ask.CheckQaNumReq
import cn.briretix.yxt.http.ask.CheckQaNumResp
import cn.briretix.yxt.http.ask.GroupCourseTeacherReq
import cn.briretix.yxt.http.ask.GroupCourseTeacherResp
import cn.briretix.yxt.http.api.request.CollectRequest
import cn.briretix.yxt.http.api.request.CourseDetailRequest
import cn.briretix.yxt.http.api.request.CourseLiveClassRequest
import cn.briretix.yxt.http.api.request.FavRemoveRequest
import cn.briretix.yxt.http.api.request.GetCourseTaskProgressRequest
import cn.briretix.yxt.http.api.request.ProgressRequest
import cn.briretix.yxt.http.api.request.SIdReq
import cn.briretix.yxt.http.api.request.SetLastFileRequest
import cn.briretix.yxt.http.api.request.WatchProgressRequest
import cn.briretix.yxt.http.api.response.BasicResp
import cn.briretix.yxt.http.api.response.CollectionResponse
import cn.briretix.yxt.http.api.response.DataResp
import cn.briretix.yxt.http.api.response.ProgressResponse
import cn.briretix.yxt.http.bean.filecommon.FileCommon
import cn.briretix.yxt.http.model.CourseLiveClassResp
import io.reactivex.rxjava3.core.Observable
import okhttp3.MultipartBody
import retrofit2.http.Multipart
import retrofit2.http.Part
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

    // ---- mine: profile, follows, report, settings ----

    /** Whether the mine page shows the report row. */
    @POST("api/isShowReport")
    fun isShowReport(@Body request: BasicReq): Observable<IsShowReportResp>

    @POST("api/submitReport")
    fun submitReport(@Body request: SubmitReportReq): Observable<Any>

    /** The teachers the user follows. */
    @POST("api/getTeacherList")
    fun getTeacherList(@Body request: GetTeacherListReq): Observable<TeacherListResp>

    /** Changes one or more profile fields (UpdateInfoReq's flags), the password too. */
    @POST("api/updateInfo")
    fun updateInfo(@Body request: UpdateInfoReq): Observable<UpdateInfoResp>

    /** Branding of the organisation and the newest package of the OEM. */
    @POST("api/versionInfo")
    fun versionInfo(
        @Query("oem") oem: String?,
        @Query("appVer") appVer: String?,
        @Query("orgShortName") orgShortName: String?,
        @Query("type") type: String?
    ): Observable<YxtApkResp>

    @POST("api/getCancelAccountAuth")
    fun getCancelAccountAuth(@Body request: BasicReq): Observable<CancelAccountAuthResponse>

    /** A teacher's homework defaults. */
    @POST("api/getHomeworkSet")
    fun getHomeworkSet(@Body request: BasicReq): Observable<HomeworkSetResp>

    @POST("api/homeworkSetting")
    fun homeworkSetting(@Body request: TeacherSetReq): Observable<Any>

    /** The devices bound to the account. */
    @POST("api/getDeviceList")
    fun getDeviceList(): Observable<DeviceListResp>

    @POST("api/unbindDevice")
    fun unbindDevice(@Body request: UnbindDeviceReq): Observable<Any>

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

    /** The messages the user received (mainscreen). */
    @POST("api/getReceivedMessage")
    fun getReceivedMessage(@Body request: MessageReq): Observable<List<MsgEntity>>

    /** The messages the user sent. */
    @POST("api/getSentMessage")
    fun getSentMessage(@Body request: MessageReq): Observable<List<MsgEntity>>

    /** One message; reading a received one marks it read. */
    @POST("api/getMessageInfo")
    fun getMessageInfo(@Body request: MessageInfoReq): Observable<MessageDetailResp>

    /** Removes a message from the user's lists. */
    @POST("api/deleteMessage")
    fun deleteMessage(@Body request: DeleteMessageReq): Observable<String>

    /** A teacher's message to chosen students or to a class. */
    @POST("api/sendMessage")
    fun sendMessage(@Body request: SendMessageReq): Observable<MsgEntity>

    /** The user's classes. */
    @POST("api/getGroups")
    fun getGroups(@Body request: GroupReq): Observable<List<TeacherGroupEntity>>

    /** The organisation's notices that the user has not read yet. */
    @POST("api/getPopupNoticeList")
    fun getPopupNoticeList(@Body request: GetPopupNoticeListReq): Observable<GetPopupNoticeListResp>

    /** Marks a notice read. */
    @POST("api/readNotice")
    fun readNotice(@Body request: ReadNoticeReq): Observable<String>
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

    /** The teaching groups of the teacher. */
    @POST("api/getTeacherGroup")
    fun getTeacherGroup(): Observable<List<TeacherGroupResp>>

    /** The teachers of one group. */
    @POST("api/getTeachers")
    fun getTeachers(@Body request: GetTeacherByGroupIdReq): Observable<List<TeacherInfo>>

    /** What teachers shared with the user. */
    @POST("api/getTeacherShare")
    fun getTeacherShare(@Body request: TeacherShareReq): Observable<TeacherShareListResp>

    /** Other users of the organisation (teachers), by id. */
    @POST("api/getNcTeacherInfo")
    fun getNcTeacherInfo(@Body request: UserIdReq): Observable<List<NcUserInfo>>

    /** Sets a preset avatar. */
    @POST("api/updateHeadIconDefault")
    fun updateHeadIconDefault(@Body request: UpdateHeadIconNormalReq): Observable<Any>

    /** Binds the phone the SMS code was sent to; deviceId is this device's id. */
    @POST("api/bindPhone")
    fun bindPhone(@Body request: BindPhoneReq, @Query("deviceId") deviceId: String): Observable<Any>

    /** The shipping address of an order. */
    @POST("api/getAddressByOrderSn")
    fun getAddressByOrderSn(@Body request: OrderDetailRequest): Observable<AddressResp>

    @POST("api/updateAddress")
    fun updateAddress(@Body request: UpdateAddressReq): Observable<Any>

    /** The user's collected files (CollectionBean items), newest first. */
    @POST("api/getMyCollection")
    fun getMyCollection(@Body request: BasicReq): Observable<JsonArray>

    /** The files the user opened lately (RecentBrowseBean items), newest first. */
    @POST("api/getRecentBrowse")
    fun getRecentBrowse(@Body request: BasicReq): Observable<JsonArray>

    /** The organisation's grades, [{id, title}]. */
    @POST("api/getOrgGrade")
    fun getOrgGrade(@Body request: BasicReq): Observable<JsonElement>

    /** Uploads a new avatar picture; answers its address. */
    @Multipart
    @POST("api/upLoadHeader")
    fun upLoadHeader(@Part file: MultipartBody.Part): Observable<String>

    /** The WeChat mini program that pays store orders. */
    @POST("api/getPayWxMiniId")
    fun getPayWxMiniId(): Observable<PayWxMiniIdResp>
    // classes

    @POST("api/groupInfo")
    fun groupInfo(@Body request: GroupInfoReq): Observable<List<TeacherGroupEntity>>

    @POST("api/getGroupInfoByStudent")
    fun getGroupInfoByStudent(@Body request: GroupInfoByStudentReq): Observable<TeacherGroupEntity>

    @POST("api/getStudentGroupInfo")
    fun getStudentGroupInfo(@Body request: StudentGroupInfoReq): Observable<StudentGroupDetailResp>

    @POST("api/setEnableJoin")
    fun setEnableJoin(@Body request: EnableJoinRequest): Observable<Any>

    @POST("api/queryClassListStudent")
    fun queryClassListStudent(@Body request: GetGroupByActiveReq): Observable<GetGroupByActiveResp>

    @POST("api/queryClassListTeacher")
    fun queryClassListTeacher(@Body request: GetGroupByActiveReq): Observable<GetGroupByActiveResp>

    @POST("api/doTop")
    fun doTop(@Body request: ClassTopRequest): Observable<Any>

    @POST("api/setAlias")
    fun setAlias(@Body request: SetAliasRequest): Observable<Any>

    @POST("api/acquireInviteCode")
    fun acquireInviteCode(@Body request: InviteCodeReq): Observable<GroupInviteCodeResp>

    @POST("api/resetStuPwd")
    fun resetStuPwd(@Body request: ResetStuPwdRequest): Observable<Any>

    @POST("api/getGroupNoticeOne")
    fun getGroupNoticeOne(@Body request: GetGroupNoticeOneReq): Observable<GetGroupNoticeOneResp>

    @POST("api/getGroupNoticeList")
    fun getGroupNoticeList(@Body request: GetGroupNoticeListReq): Observable<GetPopupNoticeListResp>

    @POST("api/createGroup")
    fun createGroup(@Body request: CreateGroupReq): Observable<TeacherGroupEntity>

    @POST("api/updateGroup")
    fun updateGroup(@Body request: UpdateGroupReq): Observable<TeacherGroupEntity>

    @POST("api/joinGroup")
    fun joinGroup(@Body request: JoinGroupReq): Observable<TeacherGroupEntity>

    @POST("api/getExamList")
    fun getExamList(@Body request: ExamListReq): Observable<ExamListResp>

    @POST("api/groupExamDetail")
    fun groupExamDetail(@Body request: ExamDetailReq): Observable<TestDetailResp>

    @POST("api/queryExamSummary")
    fun queryExamSummary(@Body request: QueryExamSummaryRequest): Observable<QueryExamSummaryResponse>

    @POST("api/getNcStudentInfo")
    fun getNcStudentInfo(@Body request: UserIdReq): Observable<List<NcUserInfo>>

    @POST("api/recallExam")
    fun recallExam(@Body request: GroupExamReq): Observable<Any>

    @POST("api/deleteExam")
    fun deleteExam(@Body request: GroupExamReq): Observable<Any>

    @POST("api/getGroupUsers")
    fun getGroupUsers(@Body request: GroupUsersRequest): Observable<List<GroupUsersResponse>>

    @POST("api/removeStudent")
    fun removeStudent(@Body request: RemoveStudentReq): Observable<Any>

    /** The address and the places around a position. */
    @POST("api/getMyAddress")
    fun getMyAddress(@Body request: GetMyAddressReq): Observable<GetMyAddressResp>

    /** The user's coupons, usable or expired. */
    @POST("api/getMyCoupons")
    fun getMyCoupons(@Body request: CouponListReq): Observable<List<CouponsEntity>>
    /** The evaluation template of a homework (the marking screen). */
    @POST("homeworkgo/api/v1/homework/evaluate/template/get")
    fun getHomeworkTemplate(@Body request: cn.briretix.yxt.http.api.request.HomeworkTemplateReq): Observable<cn.briretix.yxt.http.api.response.GetTemplateResp>

    /** The signature that asks for a recording's blackboard video. */
    @POST("api/getBsSign")
    fun getBsSign(@Body request: GetBsSignReq): Observable<GetBsSignResp>

    /** Where a recording's blackboard video stands; the first ask starts making it. */
    @POST("api/genBs")
    fun genBs(@Body request: GenBsReq): Observable<GenBsResp>

    /** The user's live classes ending after a time, one page. */
    @POST("api/getTimeTable")
    fun getTimeTable(@Body request: LiveClassReq): Observable<TimeTable>

    /** The live classes of the ids. */
    @POST("api/getLiveInfo")
    fun getLiveInfo(@Body request: LiveInfoReq): Observable<List<LiveInfoEntity>>

    /** The user's classes that were active in a time span. */
    @POST("api/getClassList")
    fun getClassList(@Body request: ClassListRequest): Observable<List<TeacherGroupEntity>>

    /** Removes a live class of the teacher's, before it begins or after it ends. */
    @POST("api/deleteLiveClass")
    fun deleteLiveClass(@Body request: IdReq): Observable<Any>

    @POST("api/getQAthreadForM")
    fun getQAthreadForM(@Body request: QaRequest): Observable<List<QAListEntity>>

    @POST("api/searchQa")
    fun searchQa(@Body request: QaSearchRequest): Observable<List<QAListEntity>>

    @POST("api/hideQa")
    fun hideQa(@Body request: HideQaRequest): Observable<Any>

    @POST("api/updateAskType")
    fun updateAskType(@Body request: UpdateAskTypeReq): Observable<Any>

    @POST("api/getQaEvaluate")
    fun getQaEvaluate(@Body request: QaEvaluateReq): Observable<QaEvaluateResp>

    @POST("api/setQaEvaluate")
    fun setQaEvaluate(@Body request: QaEvaluateReq): Observable<Any>

    @POST("api/checkQaNum")
    fun checkQaNum(@Body request: CheckQaNumReq): Observable<CheckQaNumResp>

    @POST("api/getGroupCourseTeacher")
    fun getGroupCourseTeacher(@Body request: GroupCourseTeacherReq): Observable<GroupCourseTeacherResp>

    // ---- courses: the material tree of the older version (MaterialViewModel) ----

    /** The entries of a course or of one of its folders: {data: [FileCommon]}. */
    @POST("api/getContent")
    fun getContent(@Body request: SIdReq): Observable<DataResp<List<FileCommon>>>

    /** The whole subtree of a folder of a course. */
    @POST("api/getAllContent")
    fun getAllContent(@Body request: CourseDetailRequest): Observable<List<FileCommon>>

    /** The learner's watch progress under folders. */
    @POST("api/getWkProgress")
    fun getWkProgress(@Body request: WatchProgressRequest): Observable<Any>

    /** The learner's progress on tasks of a course. */
    @POST("api/getXfgTaskProgress")
    fun getXfgTaskProgress(@Body request: GetCourseTaskProgressRequest): Observable<Any>

    /** The students' progress on a file: {data: [ProgressResponse]}. */
    @POST("api/getProgressList")
    fun getProgressList(@Body request: ProgressRequest): Observable<DataResp<List<ProgressResponse>>>

    /** The live class behind a course file. */
    @POST("api/getCourseLiveClass")
    fun getCourseLiveClass(@Body request: CourseLiveClassRequest): Observable<CourseLiveClassResp>

    /** Stores the chain of ids of what the learner last opened. */
    @POST("api/setLastFile")
    fun setLastFile(@Body request: SetLastFileRequest): Observable<Any>

    /** Collects a course file. */
    @POST("yxt/servlet/fav/saveInfo")
    fun saveInfo(@Body request: CollectRequest): Observable<CollectionResponse>

    /** Removes a favourite. */
    @POST("yxt/servlet/fav/remove")
    fun removeFav(@Body request: FavRemoveRequest): Observable<BasicResp<Any>>
}
