/*
 * Reads whether the app-ops switch for picture-in-picture allows this app, and opens the system
 * page where the user can change it.
 */
package cn.briretix.yxt.util.system

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings

/** 画中画（小窗）权限。 */
object SystemUtil {

    @JvmStatic
    fun isOpenPipMode(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 the string-op check is unsafeCheckOpNoThrow, replacing the
            // deprecated checkOpNoThrow.
            appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(),
                context.packageName)
        } else {
            appOps.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(),
                context.packageName)
        }
        // Only MODE_ALLOWED counts; default, ignored and errored modes all read as not open.
        return mode == AppOpsManager.MODE_ALLOWED
    }

    @JvmStatic
    fun isNotOpenPipMode(context: Context): Boolean = !isOpenPipMode(context)

    /** 打开本应用的画中画设置页。 */
    @JvmStatic
    fun startPipSettings(context: Context) {
        val intent = Intent("android.settings.PICTURE_IN_PICTURE_SETTINGS", Uri.parse("package:" + context.packageName))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // With no activity for the picture-in-picture settings action this throws, and the app's
        // details page opens instead; NEW_TASK lets a non-activity context start either.
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
