/*
 * Backs a Q&A list screen. It loads pages of Q&A threads, runs name searches, changes or hides
 * single threads and fetches a group's student ids, then pushes the results to the UI through
 * LiveData and the base class's empty, content and error states. Paged loads and searches fill one
 * shared list, qaListEntity. That list is reset when the status filter changes or a request starts
 * at offset 0, so callers ask for offset 0 first and then for growing offsets. Search terms form a
 * newest-first history that is read from preferences at construction and saved under a per-user
 * key on each change. All network callbacks are observed on the main thread, so the shared list
 * and the LiveData change only there.
 */
package com.briretix.student.lib.clazz.qa

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cn.briretix.yxt.base.base.BaseViewModel
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.GroupUsersRequest
import cn.briretix.yxt.http.api.request.HideQaRequest
import cn.briretix.yxt.http.api.request.QaRequest
import cn.briretix.yxt.http.api.request.QaSearchRequest
import cn.briretix.yxt.http.api.response.ErrorResp
import cn.briretix.yxt.http.api.response.GroupUsersResponse
import cn.briretix.yxt.http.api.response.UnReadQaNumResp
import cn.briretix.yxt.http.ask.UpdateAskTypeReq
import cn.briretix.yxt.http.model.QAListEntity
import cn.briretix.yxt.http.model.TeacherGroupEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.sp.SpUtil

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.briretix.student.lib.MainApplication
import com.briretix.student.lib.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.lang.reflect.Type

class QaViewModel : BaseViewModel() {

    /**
     * Blocks overlapping paged loads: loadDataQA sets it before a request and clears it only in
     * onNext or onError, while searchQa neither checks nor sets it.
     */
    var mIsLoading = false

    /**
     * Status filter of the rows now held in qaListEntity; a request with a different status
     * empties the list first, so rows of two statuses never mix.
     */
    private var qaStatus = 0
    /**
     * Rows gathered from every page or search since the last reset; loadDataQA publishes this same
     * instance, while searchQa publishes a copy of it.
     */
    var qaListEntity = mutableListOf<QAListEntity>()

    private var unReadQaNum = MutableLiveData<List<UnReadQaNumResp>>()

    /**
     * In-memory search history, newest first, kept to at most 10 entries by addHistorySearch.
     */
    private var mSearchHistory: MutableList<String> = mutableListOf()
    var mQaList = MutableLiveData<List<QAListEntity>>()
    var mStudentIds = MutableLiveData<List<Long>>()
    val mQaHistory = MutableLiveData<List<String>>()
    /**
     * Emits (askType, idx) after an ask-type change succeeds, with the new type first and the
     * caller's list position second.
     */
    private val updateAskItem = MutableLiveData<Pair<Int,Int>>()

    fun getUpdateAskItem(): MutableLiveData<Pair<Int,Int>> {
        return updateAskItem
    }

    /**
     * The default "[]" parses to an empty list; any parse failure is only printed, and the history
     * then starts empty.
     */
    init {
        try {
            val his = SpUtil.getSearchHistory(getSearchHistoryTag(), "[]")
            val s = Gson()
            val type: Type = object : TypeToken<List<String>>() {}.type
            val obj: List<String> = s.fromJson(his, type)
            mSearchHistory.addAll(obj)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each login name has its own key, so each user keeps a separate history.
     */
    private fun getSearchHistoryTag() =
            "SEARCH_HISTORY" + LoginRespUtil.getUserLoginName()

    fun loadDataQA(start: Int, len: Int, status: Int, groupId: Int, onlyFollowUp: Boolean = false) {
        YXTLog.i("QaViewModel", "loadDataQA start: $start, len: $len, status: $status, groupId: $groupId, onlyFollowUp: $onlyFollowUp")

        // A call made while a page is still loading is dropped, not queued.
        if (mIsLoading) {
            YXTLog.i("QaViewModel", "loadDataQA, isLoading, return")
            return
        }
        mIsLoading = true

        val user = LoginRespUtil.getUser()
        // Ordinary students never query the server and get the student empty message instead.
        if (user != null && user.isNormalStudent()) {
            showEmpty(getEmptyMsg())
            return
        }

        // Switching status, for example from 0 to 1, drops the old rows before the request, so the
        // next publish holds only status-1 rows.
        if (qaStatus != status) {
            qaListEntity.clear()
            qaStatus = status
        }
        // Offset 0 means a refresh that replaces the rows instead of appending to them.
        if (start == 0) {
            qaListEntity.clear()
        }
        // onlyFollowUp is written to the request only when true; otherwise the request keeps its
        // own default.
        RetrofitHelper.getService().getQAthreadForM(QaRequest(start, len).apply { this.status = status; this.groupId = groupId; if (onlyFollowUp) this.onlyFollowUp = true })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<QAListEntity>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: List<QAListEntity>) {
                        // Cleared again when the response arrives, so a first page replaces
                        // whatever the list holds at that moment.
                        if (start == 0) {
                            qaListEntity.clear()
                        }
                        qaListEntity.addAll(t)
                        // The empty state appears only when the total list is empty; a later page
                        // that adds nothing still republishes the existing rows as content.
                        if (qaListEntity.size == 0) {
                            showEmpty(getEmptyMsg())
                        } else {
                            showContent()
                            mQaList.value = qaListEntity
                        }
                        mIsLoading = false
                    }

                    // An ErrorResp passes its server code to showNetError with a fixed
                    // network-error text; any other throwable goes to showError.
                    override fun onError(e: Throwable) {
                        mIsLoading = false
                        if (e is ErrorResp) {
                            showNetError(e.code, "网络异常")
                        } else {
                            showError(e)
                        }
                    }

                })
    }

    private fun setUpdateAskItem(idx: Int, askType: Int) {
        updateAskItem.value = Pair(askType, idx)
    }

    /**
     * updateAskItem is reported only after the server accepts the change, and idx is passed back
     * unchanged for the caller to locate the row.
     */
    fun updateAskType(qaId: Int, askType: Int, idx: Int) {
        RetrofitHelper.getService().updateAskType(UpdateAskTypeReq(qaId, askType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    setUpdateAskItem(idx, askType)
                }, { e ->
                    YXTLog.i("QaViewModel", "updateAskType error: ${e.message}")
                })
    }

    /**
     * Uses the same status and group filters and offset as loadDataQA, but selects threads by name,
     * as many as the search request's own length.
     */
    fun searchQa(start: Int, len: Int, status: Int, groupId: Int, name: String, onlyFollowUp: Boolean = false) {
        val user = LoginRespUtil.getUser()
        if (user != null && user.isNormalStudent()) {
            showEmpty(getEmptyMsg())
            return
        }

        if (qaStatus != status) {
            qaListEntity.clear()
            qaStatus = status
        }
        if (start == 0) {
            qaListEntity.clear()
        }
        // Recorded before the request, so the term enters the history even if the search fails.
        addHistorySearch(name)
        RetrofitHelper.getService().searchQa(QaSearchRequest(name).apply { this.start = start; this.status = status; this.groupId = groupId; if (onlyFollowUp) this.onlyFollowUp = true })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<QAListEntity>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    // Results are appended to the shared list, and a separate copy is published,
                    // so observers get a new list instance each time.
                    override fun onNext(t: List<QAListEntity>) {
                        qaListEntity.addAll(t)
                        val qaListList = mutableListOf<QAListEntity>()
                        qaListList.addAll(qaListEntity)

                        // Shows the search-specific no-result text instead of getEmptyMsg.
                        if (qaListList.size == 0) {
                            val string = MainApplication.getApplication().applicationContext.resources.getString(R.string.tutor_no_search)
                            showEmpty(string)
                        } else {
                            showContent()
                            mQaList.value = qaListList
                        }
                    }

                    override fun onError(e: Throwable) {
                        if (e is ErrorResp) {
                            showNetError(e.code, "网络异常")
                        } else {
                            showError(e)
                        }
                    }

                })
    }

    /**
     * Moves a repeated term to the front instead of adding it twice; for example, searching b with
     * history [a, b, c] gives [b, a, c], and an 11th entry drops the oldest one.
     */
    private fun addHistorySearch(name: String) {
        if (mSearchHistory.contains(name)) {
            mSearchHistory.remove(name)
        }
        mSearchHistory.add(0, name)
        // Keep at most 10 entries, dropping the oldest
        if (mSearchHistory.size > 10) {
            mSearchHistory.removeLastOrNull()
        }
        // Saved as a JSON array under the per-user key, then republished as a copy.
        if (mSearchHistory.size != 0) {
            val his = Gson().toJson(mSearchHistory)
            SpUtil.setSearchHistory(getSearchHistoryTag(), his)
        }
        mQaHistory.value = getSearchHistory()
    }

    /**
     * Checks roles in order: teacher or assistant first, then ordinary student, then everyone else
     * gets the generic text.
     */
    fun getEmptyMsg(): String {
        return if (LoginRespUtil.isTeacherOrAssistant()) {
            MainApplication.getApplication().applicationContext.getString(R.string.empty_tutor_t)
        } else if (LoginRespUtil.getUser()?.isNormalStudent() == true) {
            MainApplication.getApplication().applicationContext.getString(R.string.tips_normal_stu_no_tlm)
        } else {
            MainApplication.getApplication().applicationContext.getString(R.string.tutor_no_content)
        }
    }

    /**
     * Returns a copy, so callers cannot change the stored history.
     */
    fun getSearchHistory(): MutableList<String> {
        val historyList = mutableListOf<String>()
        historyList.addAll(mSearchHistory)
        return historyList
    }

    /**
     * Saves an empty JSON array, so the cleared history stays cleared after a restart.
     */
    fun clearSearchHistory() {
        mSearchHistory.clear()
        val list = mutableListOf<String>()
        mQaHistory.value = list
        val his = Gson().toJson(mSearchHistory)
        SpUtil.setSearchHistory(getSearchHistoryTag(), his)
    }

    /**
     * Each call gets its own LiveData, which stays unset until the server answers and then holds 0
     * on a response or -1 on any error.
     */
    fun hideQa(qaId: Int): LiveData<Int> {
        val mHideQa = MutableLiveData<Int>()
        RetrofitHelper.getService().hideQa(HideQaRequest(qaId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(t: Any) {
                        mHideQa.value = 0
                    }

                    override fun onError(e: Throwable) {
                        mHideQa.value = -1
                    }

                    override fun onComplete() {}
                })
        return mHideQa
    }

    /**
     * A null entity sends null ids; otherwise a one-element array with the group id is sent. Only
     * the first response entry's students are published, and errors are ignored, so mStudentIds
     * keeps its old value.
     */
    fun getClassStudents(entity: TeacherGroupEntity?) {
        val ids = if (entity != null) longArrayOf(entity.id.toLong()) else null
        RetrofitHelper.getService().getGroupUsers(GroupUsersRequest(ids))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<GroupUsersResponse>> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(t: List<GroupUsersResponse>) {
                        mStudentIds.value = t.firstOrNull()?.students
                    }

                    override fun onError(e: Throwable) {}

                    override fun onComplete() {

                    }
                })
    }
}
