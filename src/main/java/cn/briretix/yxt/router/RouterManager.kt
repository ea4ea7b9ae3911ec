/*
 * Opens screens of other modules by their ARouter path, handing one value over under a key: a
 * Bundle, a Parcelable, a Serializable, a String, a Boolean or an Int, each put the way ARouter's
 * Postcard carries that type. Started from the application context, ARouter adds NEW_TASK itself.
 */
package cn.briretix.yxt.router

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import cn.briretix.yxt.util.app.YxtAppUtil
import cn.briretix.yxt.util.logger.YXTLog
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import java.io.Serializable

object RouterManager {

    private const val TAG = "RouterManager"

    private fun build(path: String, key: String, value: Any?): Postcard {
        val postcard = ARouter.getInstance().build(path)
        when (value) {
            null -> {}
            is Bundle -> postcard.withBundle(key, value)
            is String -> postcard.withString(key, value)
            is Boolean -> postcard.withBoolean(key, value)
            is Int -> postcard.withInt(key, value)
            is Parcelable -> postcard.withParcelable(key, value)
            is Serializable -> postcard.withSerializable(key, value)
            else -> YXTLog.w(TAG, "value of $key can't be carried: ${value.javaClass.name}")
        }
        return postcard
    }

    @JvmStatic
    fun routeTo(path: String, key: String, value: Any?) {
        build(path, key, value).navigation(YxtAppUtil.getContext())
    }

    @JvmStatic
    fun routeToWithFlag(path: String, flag: Int, key: String, value: Any?) {
        build(path, key, value).withFlags(flag).navigation(YxtAppUtil.getContext())
    }

    /** Opens the screen for a result that comes back to fragment under requestCode. */
    @JvmStatic
    fun routeResultTo(path: String, key: String, value: Any?, fragment: Fragment, requestCode: Int) {
        val postcard = build(path, key, value)
        LogisticsCenter.completion(postcard)
        val intent = Intent(fragment.requireContext(), postcard.destination)
        intent.putExtras(postcard.extras)
        fragment.startActivityForResult(intent, requestCode)
    }
}
