/*
 * Each call sends one request on the IO scheduler and posts the outcome to mHomeworkTemplate on
 * the main thread; a failure is logged and posted as null.
 */
package cn.briretix.yxt.homework.evaluate

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.HomeworkTemplateReq
import cn.briretix.yxt.http.api.response.GetTemplateResp
import cn.briretix.yxt.util.logger.YXTLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/** The evaluation template of the homework being marked, loaded from the server. */
class HomeworkEvaluateViewModel : ViewModel() {
    /**
     * RxJava never emits null, so null here only ever means the last load failed.
     */
    val mHomeworkTemplate = MutableLiveData<GetTemplateResp?>()

    fun getHomeworkTemplate(activity: AppCompatActivity, homeworkId: String) {
        RetrofitHelper.getService().getHomeworkTemplate(HomeworkTemplateReq(homeworkId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ mHomeworkTemplate.value = it }, {
                YXTLog.e("HomeworkEvaluateViewModel", "template of $homeworkId: ${it.message}")
                mHomeworkTemplate.value = null
            })
    }
}
