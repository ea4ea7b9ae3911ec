package cn.briretix.yxt.commonui.dialog.progress

import android.content.Context
import androidx.annotation.StringRes
import cn.briretix.yxt.commonui.dialog.loading.LoadingDialog

/** 带提示文字的加载框（未显示）；showProgress 为 false 时只有文字。 */
object CustomProgressDialog {

    @JvmStatic
    fun getMyDialog(context: Context, @StringRes tips: Int, showProgress: Boolean): LoadingDialog =
        LoadingDialog.loading(context, context.getString(tips), showProgress)

    @JvmStatic
    fun getMyDialog(context: Context, tips: String?, showProgress: Boolean): LoadingDialog =
        LoadingDialog.loading(context, tips, showProgress)
}
