/*
 * Loads a paged exam list through Retrofit and RxJava and publishes the accumulated list through
 * mExamList, along with empty, content or error state from BaseViewModel. examList keeps pages
 * across calls and is cleared when status changes or pageStart is 0. Each response appends its
 * page and posts a fresh copy, so observers never hold the mutable backing list. Normal students
 * never reach the network and get the empty state at once.
 */
package com.briretix.student.lib.clazz.exam

import androidx.lifecycle.MutableLiveData

import cn.briretix.yxt.base.base.BaseViewModel
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.ExamListReq
import cn.briretix.yxt.http.api.response.ErrorResp
import cn.briretix.yxt.http.api.response.ExamList
import cn.briretix.yxt.http.api.response.ExamListResp
import cn.briretix.yxt.http.util.login.LoginRespUtil

import com.briretix.student.lib.MainApplication
import com.briretix.student.lib.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class ExamListViewModel:BaseViewModel() {

    var examList = mutableListOf<ExamList>()
    var mExamList = MutableLiveData<List<ExamList>>()
    /**
     * Status of the previous request, used to detect a filter change between calls.
     */
    private var examStatus = 0

    private val examRequests = CompositeDisposable()

    private fun getEmptyMsg(): String {
        // Teacher or assistant is checked first, then normal student; any other user gets the
        // general student text.
        if(LoginRespUtil.isTeacherOrAssistant()){
            //教师
            return MainApplication.getApplication().applicationContext.getString(R.string.teacher_empty_tip);
        }
        if(LoginRespUtil.getUser()!!.isNormalStudent()) {
            //普通学生
            return MainApplication.getApplication().applicationContext.getString(R.string.tips_normal_stu_no_tlm);
        }
        return MainApplication.getApplication().applicationContext.getString(R.string.student_empty_tip);
    }


    fun loadExamList(groupId: Int, type: Int ,status: Int, pageStart: Int, searchKey: String) {
        if(LoginRespUtil.getUser()?.isNormalStudent() == true){
            //普通学生
            showEmpty(getEmptyMsg())
            return
        }
        // For example, a call with status 1 and pageStart 0, then one with status 1 and a nonzero
        // pageStart, appends the second page; switching to status 2 clears the list before the
        // request.
        if(examStatus != status){
            examRequests.clear()
            examList.clear()
            examStatus = status
        }
        if(pageStart == 0) {
            examRequests.clear()
            examList.clear()
        }

        val req = ExamListReq()
        req.groupId.add(groupId)
        req.pageStart = pageStart
        req.type = type
        req.status = status
        req.xx = searchKey

        RetrofitHelper.getService().getExamList(req)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ExamListResp> {
                override fun onSubscribe(d: Disposable) {
                    examRequests.add(d)
                }
                override fun onNext(t: ExamListResp) {
                    examList.addAll(t.res)
                    val newList = mutableListOf<ExamList>()
                    newList.addAll(examList)
                    // An empty result still posts the empty list, so observers clear old rows
                    // while the empty message shows.
                    if(newList.size==0){
                        showEmpty(getEmptyMsg())
                        mExamList.value = newList
                    }else {
                        showContent()
                        mExamList.value = newList
                    }
                }

                override fun onError(e: Throwable) {
                    // ErrorResp keeps its own code with a fixed message; any other failure goes to
                    // the generic error state.
                    if(e is ErrorResp){
                        showNetError(e.code,"网络异常")
                    }else {
                        showError(e)
                    }
                }

                override fun onComplete() {}
            })
    }

    override fun onCleared() {
        examRequests.clear()
        super.onCleared()
    }


}
