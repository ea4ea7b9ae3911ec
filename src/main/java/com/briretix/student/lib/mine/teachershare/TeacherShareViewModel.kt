/*
 * Loads shared items, fills in each item's teacherName from a second request keyed by shareUser,
 * and publishes the merged list through the list LiveData. getData chains both requests with
 * flatMap on the IO scheduler and delivers the result on the main thread. The flatMap step builds
 * a new listData buffer for each load, so a list already published is never changed in place.
 * playMiniBook opens a preview URL, and setProgress sends a progress report
 * without touching the UI.
 */
package com.briretix.student.lib.mine.teachershare

import android.content.Context
import android.content.Intent

import androidx.lifecycle.MutableLiveData

import cn.briretix.yxt.base.base.BaseViewModel
import cn.briretix.yxt.base.navigation.NavgationActivity
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.TeacherShareReq
import cn.briretix.yxt.http.api.request.UserIdReq
import cn.briretix.yxt.http.api.request.WkProgressRequest
import cn.briretix.yxt.http.api.response.ErrorResp
import cn.briretix.yxt.http.api.response.NcUserInfo
import cn.briretix.yxt.http.api.response.TeacherShareResp
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.web.url.SingleUrlGetter

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import com.briretix.student.lib.R

class TeacherShareViewModel : BaseViewModel() {
    val list = MutableLiveData<List<TeacherShareResp>>()
    val TAG = "TeacherShareViewModel"
    var index = 0
    var listData = ArrayList<TeacherShareResp>()

    fun getData() {
        showLoading()
        RetrofitHelper.getService().getTeacherShare(TeacherShareReq())
            .flatMap {
                // When index is 0 the new buffer starts empty; a non-empty response replaces it
                // anyway, so only an empty response at a nonzero index keeps the earlier items.
                val newData = ArrayList<TeacherShareResp>()
                if (index != 0) {
                    newData.addAll(listData)
                }
                if (it.list.size != 0) {
                    newData.clear()
                    newData.addAll(it.list)
                }
                listData = newData
                // Collects distinct shareUser ids, for example items from users 7, 7 and 9 give
                // [7, 9], so each user is asked for only once.
                val mList = ArrayList<Int>()
                var userReq = UserIdReq()
                listData.forEach {
                    if (!mList.contains(it.shareUser)) {
                        mList.add(it.shareUser)
                    }
                }
                userReq.userId = mList
                RetrofitHelper.getService().getNcTeacherInfo(userReq)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<NcUserInfo>> {
                override fun onSubscribe(d: Disposable) {
                }

                // Each returned user is matched by id against every item; items with no matching
                // user keep their previous teacherName.
                override fun onNext(t: List<NcUserInfo>) {
                    t.forEach { ti ->
                        listData.forEach {
                            if (it.shareUser == ti.id)
                                it.teacherName = ti.name
                        }
                    }
                    // Setting value directly is valid here because observeOn delivers onNext on
                    // the main thread.
                    list.value = listData
                }

                // ErrorResp failures are shown with their server code and a fixed network-error
                // message; any other throwable goes to showError.
                override fun onError(e: Throwable) {
                    if (e is ErrorResp) {
                        showNetError(e.code, "网络异常")
                    } else {
                        showError(e)
                    }

                }

                override fun onComplete() {
                }

            })
    }

    fun playMiniBook(context: Context?, fileId: String, fileName: String) {
        var mFileName = fileName
        // If encoding throws, the raw fileName is passed on unchanged.
        try {
            mFileName = URLEncoder.encode(fileName, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        val url = SingleUrlGetter.minibookPreview(context, fileId, mFileName)
        val intent = Intent(context, NavgationActivity::class.java)
        // The extras name the fragment_web destination and carry the preview URL.
        intent.putExtra("NAV_ID", R.id.fragment_web)
        intent.putExtra("url", url)
        // With a null context the intent is built but nothing is started.
        context?.startActivity(intent)
    }

    //小微课上报
    fun setProgress(myid: String) {
        // An empty id returns early, so no request is sent.
        if (myid.isEmpty()) {
            return
        }
        val request = WkProgressRequest("", myid)
        // A successful report is logged; a failed one prints its stack trace.
        RetrofitHelper.getService().setWkProgress(request).subscribeOn(Schedulers.io()).subscribe({
            YXTLog.i(TAG, "上报进度成功")
        }, { e -> e.printStackTrace() })
    }
}
