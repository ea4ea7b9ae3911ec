/*
 * Loads the signed-in user's class groups from the HTTP service and publishes each result through
 * a LiveData field the UI observes. It also offers helpers that check a group against the current
 * user and the clock. Every request subscribes on the IO scheduler and observes on the main
 * thread, so each onNext sets `.value` on the main thread. Only getGroups drives the loading,
 * content, empty and error states from BaseViewModel; the other calls just publish data or log.
 * holdClassTop sends the toggle request first and updates the group only after the server answers,
 * then publishes the changed copy and broadcasts it.
 */
package com.briretix.student.lib.clazz.list.viewmodel

import android.content.Context
import android.content.Intent

import androidx.lifecycle.MutableLiveData

import cn.briretix.yxt.base.base.BaseViewModel
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.ClassTopRequest
import cn.briretix.yxt.http.api.request.EnableJoinRequest
import cn.briretix.yxt.http.api.request.GetGroupByActiveReq
import cn.briretix.yxt.http.api.request.GroupInfoByStudentReq
import cn.briretix.yxt.http.api.request.GroupInfoReq
import cn.briretix.yxt.http.api.request.GroupReq
import cn.briretix.yxt.http.api.request.SetAliasRequest
import cn.briretix.yxt.http.api.request.StudentGroupInfoReq
import cn.briretix.yxt.http.api.response.ErrorResp
import cn.briretix.yxt.http.api.response.GetGroupByActiveResp
import cn.briretix.yxt.http.api.response.StudentGroupDetailResp
import cn.briretix.yxt.http.model.TeacherGroupEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.time.TimeFormatUtil

import com.briretix.student.lib.MainApplication
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.student.invite.ClassNotStartDialog
import com.briretix.student.lib.model.event.ClassAliasEvent

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class ClassGroupViewModel : BaseViewModel() {
    /**
     * Tag for the YXTLog lines written by getStudentGroupInfo and setClassAlias.
     */
    private val TAG = ClassGroupViewModel::class.simpleName

    companion object {
        /**
         * Extra key under which holdClassTop puts the updated group in its broadcast Intent.
         */
        const val DATA_TOP = "data_top"
        /**
         * Values sent as ClassTopRequest.type: holdClassTop sends TYPE_UNTOP (-1) when the group
         * is already top, and TYPE_TOP (1) otherwise.
         */
        const val TYPE_TOP = 1
        const val TYPE_UNTOP = -1
    }

    /**
     * Filled only by getGroups, with the whole list, including an empty one.
     */
    var groupsData = MutableLiveData<List<TeacherGroupEntity>>()
    var groupInfo = MutableLiveData<TeacherGroupEntity>()
    var groupInfoByStudent = MutableLiveData<TeacherGroupEntity>()
    var studentGroupDetail = MutableLiveData<StudentGroupDetailResp>()
    /**
     * Stays null until a doTop call succeeds, then holds the group copy whose top flag was
     * flipped.
     */
    var mHoldTopGroup: MutableLiveData<TeacherGroupEntity?> = MutableLiveData()
    /**
     * One page of queryClassList results, with curPageNum set to the page that was requested.
     */
    var mClassListResponse: MutableLiveData<GetGroupByActiveResp?> = MutableLiveData()

    /**
     * 获取班级列表，返回内容为数组，数据错误时返回error
     */
    fun getGroups() {
        // With no logged-in user, nothing is requested and the loading state is never shown.
        val user = LoginRespUtil.getUser() ?: return
        showLoading()
        RetrofitHelper.getService().getGroups(GroupReq(user.myid)).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<List<TeacherGroupEntity>> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: List<TeacherGroupEntity>) {
                    groupsData.value = t
                    // An empty list still reaches groupsData, but the view switches to the empty
                    // page, whose text depends on the user's role.
                    if (t.size == 0) {
                        showEmpty(getClassEmptyDsc())
                    } else {
                        showContent()
                    }
                }

                override fun onError(e: Throwable) {
                    // A server-side ErrorResp shows the network-error view with its code and a
                    // fixed message; any other throwable goes to showError.
                    if (e is ErrorResp) {
                        showNetError(e.code, "网络异常")
                    } else {
                        showError(e)
                    }
                }

            })
    }
     /**
      * Picks the empty-page text by role. Assistants get empty_no_class2, users who are neither
      * teacher nor assistant get join_class_null, and everyone else keeps empty_no_class. The
      * assistant test runs first, so an assistant never reaches the second test.
      */
     fun getClassEmptyDsc() : String{
        var emptyDesc = MainApplication.getApplication().applicationContext.resources.getString(R.string.empty_no_class)
        if (LoginRespUtil.isAssistant()) {
            emptyDesc = MainApplication.getApplication().applicationContext.resources.getString(R.string.empty_no_class2)
        } else if (!LoginRespUtil.isTeacherOrAssistant()) {
            emptyDesc = MainApplication.getApplication().applicationContext.resources.getString(R.string.join_class_null)
        }
        return emptyDesc
    }

    /**
     * Sends the join flag for one group and ignores both the result and any error, so no field
     * here changes and the caller gets no feedback.
     */
    fun setEnableJoin(groupId: Int, enableJoin: Int) {
        RetrofitHelper.getService().setEnableJoin(EnableJoinRequest(groupId, enableJoin)).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(result: Any) {

                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })

    }

    /**
     * 新版设置班级的加入权限。
     */
    fun setEnableJoinNew(groupId: Int, enableJoin: Int) {
        // Sends the same EnableJoinRequest as setEnableJoin and likewise discards the response and
        // any error.
        RetrofitHelper.getService().setEnableJoin(EnableJoinRequest(groupId, enableJoin)).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(result: Any) {

                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }

    fun getGroupInfo(groupId: Int) {
        // Asks for a one-element id list, so a correct answer is a one-element list.
        RetrofitHelper.getService().groupInfo(GroupInfoReq(mutableListOf(groupId))).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<List<TeacherGroupEntity>> {
                override fun onNext(groupInfos: List<TeacherGroupEntity>) {
                    // groupInfo updates only when exactly one entity comes back; an empty or
                    // longer list leaves the previous value in place.
                    if (groupInfos.size == 1) {
                        groupInfo.value = groupInfos[0]
                    }
                }

                override fun onComplete() {

                }

                override fun onError(e: Throwable) {

                }

                override fun onSubscribe(d: Disposable) {

                }

            })
    }

    fun getGroupInfoByStudent(groupId: Int, studentId: Int) {
        RetrofitHelper.getService().getGroupInfoByStudent(GroupInfoByStudentReq(studentId, groupId))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<TeacherGroupEntity> {
                override fun onNext(res: TeacherGroupEntity) {
                    // Publishes the group as seen by this student; a failure leaves the previous
                    // value untouched.
                    groupInfoByStudent.value = res
                }

                override fun onComplete() {

                }

                override fun onError(e: Throwable) {

                }

                override fun onSubscribe(d: Disposable) {

                }
            })
    }

    /** 学生端拉取班级额度（问答/作业剩余数与上限）。 */
    fun getStudentGroupInfo(groupId: Int) {
        // A zero or negative id is logged and skipped, so studentGroupDetail keeps whatever it
        // held before.
        if (groupId <= 0) {
            YXTLog.w(TAG, "getStudentGroupInfo skip invalid groupId=$groupId")
            return
        }
        YXTLog.i(TAG, "getStudentGroupInfo request groupId=$groupId")
        RetrofitHelper.getService().getStudentGroupInfo(StudentGroupInfoReq(groupId))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<StudentGroupDetailResp> {
                override fun onNext(res: StudentGroupDetailResp) {
                    // Logs each remaining count over its limit, for example leftQ=3/10 and
                    // leftHw=0/5.
                    YXTLog.i(
                        TAG,
                        "getStudentGroupInfo ok groupId=$groupId leftQ=${res.leftQuestionTotal}/${res.questionLimitNum} " +
                            "leftHw=${res.leftSubmitTotal}/${res.homeworkLimitNum}",
                    )
                    studentGroupDetail.value = res
                }

                override fun onComplete() {

                }

                override fun onError(e: Throwable) {
                    // A failure is only logged; observers of studentGroupDetail receive nothing.
                    YXTLog.e(TAG, "getStudentGroupInfo fail groupId=$groupId", e)
                }

                override fun onSubscribe(d: Disposable) {

                }
            })
    }

    /**
     * True only when the group's creator id equals the current user's Briretix id, so members who did
     * not create the group get false.
     */
    fun canOperaClass(entity: TeacherGroupEntity): Boolean {
        return entity.getCreaterId() == LoginRespUtil.getBriretixUserId()
    }

    fun isValid(entity: TeacherGroupEntity): Boolean {
        // A group counts as valid once its active start time has been reached, and a start equal
        // to now is valid. A start 1000 ms after now returns false.
        return entity.getActiveStartMs() <= System.currentTimeMillis()
    }

    fun checkClassValidatyWithHint(context: Context, entity: TeacherGroupEntity): Boolean {
        val valid = isValid(entity)
        if (!valid) {
            // The dialog appears only for a group that has not started and shows its start date as
            // yyyy-MM-dd. The caller still gets the boolean and decides whether to go on.
            ClassNotStartDialog(
                context,
                TimeFormatUtil.getDate(entity.getActiveStartMs(), "yyyy-MM-dd"), "",
            ).show()
        }
        return valid
    }

    // 学生与老师分别请求各自的班级列表接口
    fun queryClassList(
        year: Int?, active: Int?, pageNum: Int, pageSize: Int?, sortKey: Int?,
        sortType: Int?, searchType: Int?, searchKey: String?
    ) {
        // A null argument leaves that field at the request's own default. pageNum is non-null, so
        // it is always set.
        var request = GetGroupByActiveReq()
        year?.let { request.year = year }
        active?.let { request.active = active }
        request.pageNum = pageNum
        pageSize?.let { request.pageSize = it }
        sortKey?.let { request.sortKey = it }
        sortType?.let { request.sortType = it }
        searchKey?.let { request.xx = it }
        searchType?.let { request.searchType = it }
        // Students and everyone else use separate endpoints, but both send the same request and
        // publish the result the same way.
        if (LoginRespUtil.isStudent()) {
            RetrofitHelper.getService().queryClassListStudent(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<GetGroupByActiveResp> {

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(result: GetGroupByActiveResp) {
                        // The page number comes from the captured argument, so each response
                        // records the page it answered, even when several queries overlap.
                        result.curPageNum = pageNum
                        mClassListResponse.value = result
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }
                })
        } else {
            RetrofitHelper.getService().queryClassListTeacher(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<GetGroupByActiveResp> {

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(result: GetGroupByActiveResp) {
                        result.curPageNum = pageNum
                        mClassListResponse.value = result
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }
                })
        }
    }

    /**
     * Does nothing without both a group and a context, because the context is needed later for the
     * broadcast.
     */
    fun holdClassTop(context: Context?, group: TeacherGroupEntity?) {
        if (group == null || context == null)
            return
        var request = ClassTopRequest()
        request.groupId = group.getId()
        // The request asks for the opposite of the current state. For a group that is already top,
        // type is TYPE_UNTOP (-1).
        request.type = if (group.isTop())  TYPE_UNTOP else TYPE_TOP

        RetrofitHelper.getService().doTop(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(result: Any) {
                    // The flag is changed on the object returned by group.clone(), not on the
                    // group that was passed in.
                    var newObject = group.clone() as TeacherGroupEntity
                    // XOR with 1 flips a 0/1 flag: 1 becomes 0 and 0 becomes 1.
                    newObject.setIsTop(group.getIsTop().xor(1))
                    mHoldTopGroup.value = newObject
                    // Broadcasts "action_hold_class_top" with the changed group as a Serializable
                    // under DATA_TOP, so receivers outside this ViewModel learn of the change too.
                    var intent = Intent("action_hold_class_top")
                    intent.putExtra(DATA_TOP, newObject)
                    context.sendBroadcast(intent)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }

    fun setClassAlias(id: Int, alias: String?) {
        val request = SetAliasRequest(id, alias)
        // A successful response is ignored; a failure is only logged with TAG.
        RetrofitHelper.getService().setAlias(request).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Any> { EventBus.getDefault().post(ClassAliasEvent(id, alias ?: "")) },
                Consumer<Throwable> { t -> YXTLog.e(TAG, "Set class alias exception. $t") })
    }
}
