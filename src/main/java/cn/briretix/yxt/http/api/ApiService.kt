/*
 * The app's main backend API (RetrofitHelper.getService()), read through RxJava. Each method
 * answers with the "obj" of the server's envelope.
 */
package cn.briretix.yxt.http.api

import cn.briretix.yxt.http.api.request.AreaCodeRequest
import cn.briretix.yxt.http.api.request.BasicReq
import cn.briretix.yxt.http.api.request.CheckAndrodDeviceReq
import cn.briretix.yxt.http.api.request.CouponListReq
import cn.briretix.yxt.http.api.request.CommonEmptyReq
import cn.briretix.yxt.http.api.request.CustomConfigRequest
import cn.briretix.yxt.http.api.request.GetMyAddressReq
import cn.briretix.yxt.http.api.request.GetPolyvSignRequest
import cn.briretix.yxt.http.api.request.LoginReq
import cn.briretix.yxt.http.api.request.OrgSettingReq
import cn.briretix.yxt.http.api.request.SendSmsCodeReq
import cn.briretix.yxt.http.api.request.StudentHomeworkUploadTokenReq
import cn.briretix.yxt.http.api.request.TeacherHomeworkUploadTokenReq
import cn.briretix.yxt.http.api.request.UploadTokenByLocationPathReq
import cn.briretix.yxt.http.api.request.UploadTokenReq
import cn.briretix.yxt.http.api.request.WkProgressRequest
import cn.briretix.yxt.http.api.response.CustomConfigResponse
import cn.briretix.yxt.http.model.CouponsEntity
import cn.briretix.yxt.http.api.response.GetMyAddressResp
import cn.briretix.yxt.http.api.response.GetPolyvSignResponse
import cn.briretix.yxt.http.api.response.HomeworkUploadTokenResp
import cn.briretix.yxt.http.api.response.LoginPowChallenge
import cn.briretix.yxt.http.api.response.LoginResp
import cn.briretix.yxt.http.api.response.OrgSettingResp
import cn.briretix.yxt.http.api.msg.GetPopupNoticeListReq
import cn.briretix.yxt.http.api.msg.GetPopupNoticeListResp
import cn.briretix.yxt.http.api.msg.ReadNoticeReq
import cn.briretix.yxt.http.api.request.DeleteMessageReq
import cn.briretix.yxt.http.api.request.GroupReq
import cn.briretix.yxt.http.api.request.MessageInfoReq
import cn.briretix.yxt.http.api.request.MessageReq
import cn.briretix.yxt.http.api.request.SendMessageReq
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
import cn.briretix.yxt.http.model.AreaCodeBean
import cn.briretix.yxt.http.model.CapaChaId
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
import cn.briretix.yxt.http.api.request.UserIdReq
import cn.briretix.yxt.http.api.response.NcUserInfo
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
}
