package cn.briretix.yxt.http.service

import cn.briretix.yxt.http.api.request.AddClassStudentReq
import cn.briretix.yxt.http.api.request.AddLockByQAIdReq
import cn.briretix.yxt.http.api.request.BrowserShortcutFavoriteAddReq
import cn.briretix.yxt.http.api.request.BrowserShortcutFavoriteDeleteReq
import cn.briretix.yxt.http.api.request.BrowserShortcutGetMyReq
import cn.briretix.yxt.http.api.request.CheckCanShareReq
import cn.briretix.yxt.http.api.request.CheckDuplicateFileRequest
import cn.briretix.yxt.http.api.request.CheckLockByQAIdsReq
import cn.briretix.yxt.http.api.request.CheckPhoneRequest
import cn.briretix.yxt.http.api.request.CheckScreenshotModelReq
import cn.briretix.yxt.http.api.request.CloseShareRequest
import cn.briretix.yxt.http.api.request.CollectRequest
import cn.briretix.yxt.http.api.request.CommonEmptyReq
import cn.briretix.yxt.http.api.request.ConfigPrepareLessonRequest
import cn.briretix.yxt.http.api.request.CourseTaskDetailRequest
import cn.briretix.yxt.http.api.request.FavRemoveRequest
import cn.briretix.yxt.http.api.request.FileDataCenterRequest
import cn.briretix.yxt.http.api.request.GetCourseUnreadNumberRequest
import cn.briretix.yxt.http.api.request.GetLeaveStudentsReq
import cn.briretix.yxt.http.api.request.GetLiveShareInfoRequest
import cn.briretix.yxt.http.api.request.GetMeetingQueryReq
import cn.briretix.yxt.http.api.request.GetTemplateReq
import cn.briretix.yxt.http.api.request.GetUserInfoReq2
import cn.briretix.yxt.http.api.request.IdReq
import cn.briretix.yxt.http.api.request.MyOrderRequest
import cn.briretix.yxt.http.api.request.OrderContractBindCheckReq
import cn.briretix.yxt.http.api.request.OrderContractPreviewReq
import cn.briretix.yxt.http.api.request.OrderRefundRequest
import cn.briretix.yxt.http.api.request.OrderSignInitiateReq
import cn.briretix.yxt.http.api.request.OrgSettingReq
import cn.briretix.yxt.http.api.request.OrgStorageReq
import cn.briretix.yxt.http.api.request.QueryClassDetailRequest
import cn.briretix.yxt.http.api.request.QueryCoursePackageRequest
import cn.briretix.yxt.http.api.request.QueryCoursePackageWithQuitRequest
import cn.briretix.yxt.http.api.request.QueryCourseStatisticRequest
import cn.briretix.yxt.http.api.request.QueryCourseTaskProgressRequest
import cn.briretix.yxt.http.api.request.QueryCourseTaskRequest
import cn.briretix.yxt.http.api.request.QueryFileInfoRequest
import cn.briretix.yxt.http.api.request.QueryLastStudyRequest
import cn.briretix.yxt.http.api.request.RemoveLockByQAIdReq
import cn.briretix.yxt.http.api.request.ReportInstalledListReq
import cn.briretix.yxt.http.api.request.SearchClassStudentReq
import cn.briretix.yxt.http.api.request.SetLastStudyRequest
import cn.briretix.yxt.http.api.request.StudentOpenAudioReq
import cn.briretix.yxt.http.api.request.UnReadNumReq
import cn.briretix.yxt.http.api.request.UploadPrepareFileRequest
import cn.briretix.yxt.http.api.request.UserClassInfoRequest
import cn.briretix.yxt.http.api.request.WkProgressRequest
import cn.briretix.yxt.http.api.request.homeworkentry.GetAnswerSheetByZuoyeIdReq
import cn.briretix.yxt.http.api.request.homeworkentry.GetFileInfoReq
import cn.briretix.yxt.http.api.request.homeworkparse.GetHomeworkParseQuestionsReq
import cn.briretix.yxt.http.api.request.homeworkparse.GetStudentWrongQuestionsReq
import cn.briretix.yxt.http.api.request.homeworkparse.SaveStudentWrongQuestionsReq
import cn.briretix.yxt.http.api.response.AddLockByQAIdResp
import cn.briretix.yxt.http.api.response.AppReportResp
import cn.briretix.yxt.http.api.response.BasicResp
import cn.briretix.yxt.http.api.response.BrowserShortcutFavorite
import cn.briretix.yxt.http.api.response.BrowserShortcutGetMyResp
import cn.briretix.yxt.http.api.response.CheckDuplicateFileResponse
import cn.briretix.yxt.http.api.response.CheckLockByQAIdsResp
import cn.briretix.yxt.http.api.response.CheckPhoneResponse
import cn.briretix.yxt.http.api.response.CheckScreenshotModelObj
import cn.briretix.yxt.http.api.response.CollectionResponse
import cn.briretix.yxt.http.api.response.ConfigPrepareLessonResponse
import cn.briretix.yxt.http.api.response.CourseTaskDetailResponse
import cn.briretix.yxt.http.api.response.ExcusedAbsenceItem
import cn.briretix.yxt.http.api.response.GetLiveShareInfoResponse
import cn.briretix.yxt.http.api.response.GetTemplateResp
import cn.briretix.yxt.http.api.response.InstallListResp
import cn.briretix.yxt.http.api.response.InviteCodeResp
import cn.briretix.yxt.http.api.response.MeetingQuery
import cn.briretix.yxt.http.api.response.OrderContractBindCheckResp
import cn.briretix.yxt.http.api.response.OrderContractPreviewResp
import cn.briretix.yxt.http.api.response.OrderSignInitiateResp
import cn.briretix.yxt.http.api.response.OrgSettingResp
import cn.briretix.yxt.http.api.response.PackageManagerAppVersionResp
import cn.briretix.yxt.http.api.response.QueryClassDetailResponse
import cn.briretix.yxt.http.api.response.QueryCoursePackageResponse
import cn.briretix.yxt.http.api.response.QueryCourseStatisticResponse
import cn.briretix.yxt.http.api.response.QueryCourseTaskProgressResponse
import cn.briretix.yxt.http.api.response.QueryCourseTaskResponse
import cn.briretix.yxt.http.api.response.QueryFileInfoResponse
import cn.briretix.yxt.http.api.response.QueryLastStudyResponse
import cn.briretix.yxt.http.api.response.RemoveLockByQAIdResp
import cn.briretix.yxt.http.api.response.ScheduleDurationItem
import cn.briretix.yxt.http.api.response.SearchClassStudentResp
import cn.briretix.yxt.http.api.response.StudentOpenAudioResp
import cn.briretix.yxt.http.api.response.TimeTableReminder
import cn.briretix.yxt.http.api.response.UnReadQaNumResp
import cn.briretix.yxt.http.api.response.UserBaseInfoResp
import cn.briretix.yxt.http.api.response.UserClassInfoResponse
import cn.briretix.yxt.http.api.response.homeworkentry.GetAnswerSheetByZuoyeIdResp
import cn.briretix.yxt.http.api.response.homeworkentry.GetFileInfoResp
import cn.briretix.yxt.http.api.response.homeworkparse.GetHomeworkParseQuestionsResp
import cn.briretix.yxt.http.api.response.homeworkparse.GetStudentWrongQuestionsResp
import cn.briretix.yxt.http.base.HttpConfig
import cn.briretix.yxt.http.bean.FileDataCenterBean
import cn.briretix.yxt.http.bean.clazz.CheckCanShareResp
import cn.briretix.yxt.http.bean.clazz.ShareInfo
import cn.briretix.yxt.http.bean.user.UserInfoEntity
import cn.briretix.yxt.http.model.course.UnreadNumberBean

import com.briretix.student.lib.api.request.AIKnowledgeDb4StudentReq
import com.briretix.student.lib.api.request.AILearnAssessReq
import com.briretix.student.lib.api.response.AIKnowledgeDb4StudentResp
import com.briretix.student.lib.api.response.AILearnAssessResp
import com.briretix.student.lib.api.response.OrgStorageResp

import io.reactivex.rxjava3.core.Observable

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 网络请求接口
 *
 */
interface HttpService {


    /**
     * 获取邀请码
     */
    @POST("/gt/servlet/liveclass/invite")
    suspend fun getClassInviteCode(@Body request: IdReq): Response<InviteCodeResp.InviteCode>

    /**
     * 根据 token获取用户信息
     */
    @POST("/yxt/servlet/user/getUserInfo")
    suspend fun getUserInfoByToken(@Body request: GetUserInfoReq2): Response<UserInfoEntity>

    /**
     * 校验手机号
     */
    @POST("/briretix/servlet/json/checkPhone")
    suspend fun checkPhone(@Body request: CheckPhoneRequest, @Header("briretix-requestid") requestId: String): Response<CheckPhoneResponse>

    /**
     * 检查应用升级
     */
    @POST("/usercenter/api/v1/appstore/upgrade")
    suspend fun getPackageManagerAppVersion(@Body request: CommonEmptyReq): Response<PackageManagerAppVersionResp>

    /**
     * 上报app
     */
    @POST("/usercenter/api/v1/appstore/student/app/report")
    suspend fun updateAppList(@Body request: ReportInstalledListReq): Response<AppReportResp>

    /**
     * 查询用户的应用列表
     */
    @POST("/usercenter/api/v1/appstore/student/app/list")
    suspend fun getInstallList(@Body request: CommonEmptyReq): Response<InstallListResp>

    /**
     * 上报任务进度
     */
    @POST("/taskcrack/progress/report")
    suspend fun setCourseTaskProgress(@Body request: WkProgressRequest): Response<Any>

    /**
     * 设置为密友
     */
    @POST("/yxt/servlet/fav/saveInfo")
    suspend fun addCollect(@Body request: CollectRequest): Response<CollectionResponse>

    /**
     * 获取作业模板
     */
    @POST("/homeworkgo/api/v1/evaluation/template/get")
    suspend fun getHomeworkTemplate(@Body request: GetTemplateReq): Response<GetTemplateResp>

    /**
     * 获取文件数据
     */
    @POST("/yxt/servlet/file/getfileinfo")
    suspend fun getFileInfo(@Body request: GetFileInfoReq): Response<GetFileInfoResp>

    /**
     * 获取批阅中心信息
     */
    @POST("/yxt/servlet/bigDir/getContent")
    suspend fun queryFileDataCenter(@Body request: FileDataCenterRequest): Response<List<FileDataCenterBean>>

    /**
     * 获得课堂设置信息
     */
    @POST("/yxt/servlet/user/getMeetingQuery")
    suspend fun queryClassConfig(@Body request: GetMeetingQueryReq): Response<MeetingQuery>

    /**
     * 检查文件是否重复
     */
    @POST("/resource/api/v1/userfiles/checkDupFile")
    suspend fun checkDuplicateFile(@Body request: CheckDuplicateFileRequest): Response<CheckDuplicateFileResponse>

    /**
     * 查询用户资源
     */
    @POST("/resource/api/v1/userfiles/getDir")
    suspend fun queryFileInfo(@Body request: QueryFileInfoRequest): Response<QueryFileInfoResponse>


    /**
     *
     * 查询开班信息
     */
    @POST("/gt/servlet/live/getLiveInfoByLcId")
    suspend fun queryClassDetail(@Body request: QueryClassDetailRequest): Response<QueryClassDetailResponse>

    /**
     * 课堂共享机器，查询课堂信息
     * 层级结构
     */
    @POST("/liveclassgo/api/v1/livingUserGroup/list")
    suspend fun queryUserClassInfo(@Body request: UserClassInfoRequest): Response<UserClassInfoResponse>

    /**
     *
     * 分享课程
     */
    @GET("sc/newShare")
    suspend fun newShare(@QueryMap map: Map<String, String>,@Query("token") token: String= HttpConfig.token): Response<ShareInfo>

    /**
     * (学科包) 根据学生id获取学科包列表
     */
    @POST("/course/api/v1/m/package/list")
    suspend fun getCoursePackage(@Body request: QueryCoursePackageRequest): Response<MutableList<QueryCoursePackageResponse>>

    /**
     * 学科包 获取离校学生列表
     */
    @POST("/liveclassgo/api/v1/liveclass/getLeaveStudents")
    suspend fun getLeaveStudents(@Body request: GetLeaveStudentsReq): Response<List<ExcusedAbsenceItem>>

    /**
     * 班级接口，班级添加学生
     */
    @POST("/gt/servlet/oldgroup/addStudent")
    suspend fun addClassStudent(@Body req: AddClassStudentReq): Response<Any>

    /**
     * 接口 班级接口，未加入班级的学生
     */
    @POST("/gt/servlet/group/searchStudentToAddGroup")
    suspend fun searchClassStudent(@Body req: SearchClassStudentReq): Response<SearchClassStudentResp>

    /**
     * (学科包) 根据学生id获取学科包列表
     */
    @POST("/course/api/v1/m/package/list")
    suspend fun getCoursePackageWithQuit(@Body request: QueryCoursePackageWithQuitRequest): Response<MutableList<QueryCoursePackageResponse>>

    /**
     * （学科包) 获取Lesson内菜单
     */
    @POST("/course/api/v1/nct/m/package/task/list")
    suspend fun getCourseTask(@Body request: QueryCourseTaskRequest): Response<MutableList<QueryCourseTaskResponse>>

    /**
     * (学科包) 获取Lesson 已读未读数量
     */
    @POST("/course/api/v1/m/package/getUnreadNum")
    suspend fun getCourseUnreadNumber(@Body request: GetCourseUnreadNumberRequest): Response<MutableList<UnreadNumberBean>>

    /**
     * 问答未读数量
     */
    @POST("/yxt/servlet/qa/getUnreadNum")
    suspend fun getUnreadNumber(@Body request: UnReadNumReq): Response<MutableList<UnReadQaNumResp>>

    /**
     * (学科包) Lesson 学习结果
     */
    @POST("/course/api/v1/m/package/task/statis/progress/list")
    suspend fun queryCourseStatistic(@Body request: QueryCourseStatisticRequest): Response<QueryCourseStatisticResponse>

    /**
     * (学科包) Lesson 任务进度
     */
    @POST("/course/api/v1/m/package/task/progress/list")
    suspend fun getCourseTaskProgress(@Body request: QueryCourseTaskProgressRequest): Response<QueryCourseTaskProgressResponse>

    /**
     * (学科包) 上次学习课程记录
     */
    @POST("/course/api/v1/m/package/task/getLastStudy")
    suspend fun getLastStudy(@Body request: QueryLastStudyRequest): Response<QueryLastStudyResponse>

    /**
     * (学科包) Lesson 任务详情
     */
    @POST("/course/api/v1/nct/package/get")
    suspend fun getCourseTaskDetail(@Body request: CourseTaskDetailRequest): Response<CourseTaskDetailResponse>

    /**
     * (学科包) Lesson 设置上次学习课程记录
     */
    @POST("/course/api/v1/m/package/task/setLastStudy")
    suspend fun setLastStudy(@Body request: SetLastStudyRequest): Response<BasicResp<Any>>

    /**
     * (学科包) 问答添加锁
     */
    @POST("/yxt/servlet/qa/addLockByQAId")
    suspend fun addLockByQAId(@Body request: AddLockByQAIdReq): Response<AddLockByQAIdResp>

    /**
     * (学科包) 问答删除锁
     */
    @POST("/yxt/servlet/qa/removeLockByQAId")
    suspend fun removeLockByQAId(@Body request: RemoveLockByQAIdReq): Response<RemoveLockByQAIdResp>

    /**
     * (学科包) 问答 校验id集合的锁
     */
    @POST("/yxt/servlet/qa/checkLockByQAIds")
    suspend fun checkLockByQAIds(@Body request: CheckLockByQAIdsReq): Response<CheckLockByQAIdsResp>

    /**
     * 取消自由分享
     */
    @POST("/sc/closeShare")
    suspend fun closeShare(@Body request: CloseShareRequest): Response<BasicResp<Any>>

    /**
     * 课程代码分享接口
     * 获取课程分享码，还包括第三方播放链接
     */
    @POST("/sc/getLiveShareInfo")
    suspend fun queryLiveShareInfo(@Body request: GetLiveShareInfoRequest): Response<GetLiveShareInfoResponse>

    /**
     * Lesson 问答学生点开语音消息
     */
    @POST("/statisticsgo/api/v1/student/studentOpenAudio")
    suspend fun getStudentOpenAudio(@Body request: StudentOpenAudioReq): Response<StudentOpenAudioResp>

    /**
     * 查询设备型号的截屏规则
     */
    @POST("/custom/deviceModel/checkScreenshotModel")
    fun checkScreenshotModel(@Body request: CheckScreenshotModelReq): Call<CheckScreenshotModelObj>

    /**
     * 班级接口，查询是否可以自由分享课程
     */
    @POST("sc/checkCanShare")
    suspend fun checkCanShare(@Body req: CheckCanShareReq): Response<CheckCanShareResp>

    /**
     * 移除密友
     */
    @POST("/yxt/servlet/fav/remove")
    suspend fun uncollect(@Body request: FavRemoveRequest): Response<BasicResp<Any>>

    /**
     * 配课
     */
    @POST("/liveclassgo/api/v1/prepare/getSdkClientConfig")
    suspend fun queryConfigPrepareLesson(@Body request: ConfigPrepareLessonRequest): Response<ConfigPrepareLessonResponse>

    /**
     * 上传
     */
    @POST("/yxt/servlet/bigDir/uploadMyFile")
    suspend fun uploadPrepareFile(@Body request: UploadPrepareFileRequest): Response<BasicResp<Any>>

    /**
     * 获取作业的答案数据
     */
    @POST("/yxt/servlet/zuoye/getAnswerSheetByZuoyeId")
    suspend fun getAnswerSheetByZuoyeId(@Body request: GetAnswerSheetByZuoyeIdReq): Response<GetAnswerSheetByZuoyeIdResp>


    /**
     * 作业解析获取题目列表接口
     */
    @POST("/homeworkgo/api/v1/homework/parse/question/get")
    suspend fun getHomeworkParseQuestions(@Body request: GetHomeworkParseQuestionsReq): Response<GetHomeworkParseQuestionsResp>

    /**
     * 保存学生错题接口
     */
    @POST("/homeworkgo/api/v1/homework/parse/question/wrong/save")
    suspend fun saveStudentWrongQuestions(@Body request: SaveStudentWrongQuestionsReq): Response<Any>

    /**
     * 查询学生所有错题接口
     */
    @POST("/homeworkgo/api/v1/homework/parse/question/wrong/get")
    suspend fun getStudentWrongQuestions(@Body request: GetStudentWrongQuestionsReq): Response<GetStudentWrongQuestionsResp>

    /**
     * 快捷访问获取我的快捷键接口
     */
    @POST("/liveclassgo/api/v1/quick-access/getMyShortcuts")
    suspend fun getMyBrowserShortcuts(@Body request: BrowserShortcutGetMyReq): Response<BrowserShortcutGetMyResp>

    /**
     * 快捷访问删除我的收藏接口
     */
    @POST("/liveclassgo/api/v1/quick-access/favorites/delete")
    suspend fun deleteBrowserShortcutFavorites(@Body request: BrowserShortcutFavoriteDeleteReq): Response<Any>

    /**
     * 快捷访问添加我的收藏接口
     */
    @POST("/liveclassgo/api/v1/quick-access/favorites/add")
    suspend fun addBrowserShortcutFavorite(@Body request: BrowserShortcutFavoriteAddReq): Response<BrowserShortcutFavorite>

    /**
     * 获取学校设置
     */
    @POST("yxt/servlet/org/getOrgConfig")
    suspend fun getOrgSetting(@Body req: OrgSettingReq): Response<OrgSettingResp>

    /**
     * 获取日程
     */
    @POST("/liveclassgo/api/v1/timetable/getReminder")
    fun getTimeTableReminder(@Body request: CommonEmptyReq): Observable<TimeTableReminder>

    /**
     * 获取用户信息
     */
    @POST("/usercenter/api/v1/user/getMyUserBaseInfo")
    fun getMyUserBaseInfo(@Body request: CommonEmptyReq): Observable<UserBaseInfoResp>

    /**
     * 获取我的订单
     */
    @POST("yxt/servlet/mall/order/student/list")
    fun getMyOrder(@Body request: MyOrderRequest): Call<ResponseBody>

    /** Asks the refund of the products of an order chosen in the order list's refund dialogs. */
    @POST("yxt/servlet/mall/order/student/refund")
    fun applyRefund(@Body request: OrderRefundRequest): Call<BasicResp<Any>>

    /**
     *
     * 根据上课时长，获取时间配置
     * （学校类型 1 普通学校 2 学科中心校 大部分都是1普通学校）
     */
    @POST("/usercenter/api/v1/org/schedule/duration/list")
    suspend fun getScheduleDurationList(@Body request: CommonEmptyReq): Response<List<@JvmSuppressWildcards ScheduleDurationItem>>

    /**
     * 查询空间数据，云文档insufficientStorage
     */
    @POST("/resourcestatistics/api/v1/storage/getOrgStorage")
    suspend fun  getOrgStorage(@Body request: OrgStorageReq): Response<OrgStorageResp>
    /**
     * contract
     */
    @POST("/mallgo/tk/contract/preview")
    fun contractPreview(@Body req: OrderContractPreviewReq): Call<OrderContractPreviewResp>

    /**
     * contract/bind/check
     */
    @POST("/mallgo/tk/contract/bind/check")
    fun contractBindCheck(@Body req: OrderContractBindCheckReq): Call<OrderContractBindCheckResp>

    /**
     * sign/initiate
     */
    @POST("/mallgo/tk/contract/sign/initiate")
    fun initiateContractSign(@Body req: OrderSignInitiateReq): Call<OrderSignInitiateResp>

    /**
     * AI智修
     */
    @POST("/resourceaiconvert/api/v1/nc/learn/assess/open")
    suspend fun getAILearnAssess(@Body request: AILearnAssessReq): Response<AILearnAssessResp>

    /**
     * 获取学生知识库
     */
    @POST("/resourceaiconvert/api/v1/ai/tk/knowledgeDb4Student")
    suspend fun getKnowledgeDb4Student(@Body request: AIKnowledgeDb4StudentReq): Response<AIKnowledgeDb4StudentResp>

}
