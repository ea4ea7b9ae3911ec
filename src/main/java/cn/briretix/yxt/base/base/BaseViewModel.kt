/*
 * Base of the app's ViewModels: it publishes the page state (loading, content, empty, network
 * error, error) through mErrorHandler, which the screens observe to switch their StateLayout.
 */
package cn.briretix.yxt.base.base

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.briretix.yxt.base.ContentHandle
import cn.briretix.yxt.base.DefalutHandle
import cn.briretix.yxt.base.EmptyHandle
import cn.briretix.yxt.base.ErrorHandle
import cn.briretix.yxt.base.LoadingHandle
import cn.briretix.yxt.base.NetWorkErrorHandle

open class BaseViewModel : ViewModel() {

    val mErrorHandler = MutableLiveData<DefalutHandle>()

    private fun publish(handle: DefalutHandle) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mErrorHandler.value = handle
        } else {
            mErrorHandler.postValue(handle)
        }
    }

    fun showLoading() = publish(LoadingHandle())

    @JvmOverloads
    fun showContent(msg: String? = "") = publish(ContentHandle(msg))

    fun showEmpty(msg: String?) = publish(EmptyHandle(msg))

    fun showNetError(code: Int, msg: String?) = publish(NetWorkErrorHandle(code, msg))

    fun showError(error: Throwable) = publish(ErrorHandle(error))
}
