/*
 * The device's package manager app (on managed school pads it installs and upgrades this app):
 * whether it is installed, its version name and install time for the about page, and the upgrade
 * check this app asks it for (an app-management push, or a tap on its version). Without that app
 * on the device nothing is shown or sent.
 */
package cn.briretix.yxt.base.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import cn.briretix.yxt.util.app.YxtAppUtil
import cn.briretix.yxt.util.logger.YXTLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PkgManagerUtil {

    private const val TAG = "PkgManagerUtil"
    /** Package of the package manager app. */
    const val MANAGER_PACKAGE = "cn.briretix.pkgmanager"
    /** Asks the package manager to look for a newer version of the sender. */
    const val ACTION_CHECK_UPGRADE = "$MANAGER_PACKAGE.action.CHECK_UPGRADE"

    private fun packageInfo(context: Context) = try {
        context.packageManager.getPackageInfo(MANAGER_PACKAGE, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    fun isAppMgrRunning(): Boolean = packageInfo(YxtAppUtil.getContext()) != null

    /** The package manager's version name; empty without it. */
    fun getPkgManagerVersionName(): String = packageInfo(YxtAppUtil.getContext())?.versionName ?: ""

    /** When the package manager was last updated; empty without it. */
    fun getPkgManagerVersionTime(): String {
        val info = packageInfo(YxtAppUtil.getContext()) ?: return ""
        return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(info.lastUpdateTime))
    }

    /** Starts the package manager so that it answers the upgrade check. */
    fun startService(context: Context) {
        val launch = context.packageManager.getLaunchIntentForPackage(MANAGER_PACKAGE) ?: return
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(launch)
    }

    @JvmStatic
    fun checkAndSendUpgradeBroadcast(context: Context) {
        if (packageInfo(context) == null) {
            YXTLog.i(TAG, "no package manager on this device")
            return
        }
        context.sendBroadcast(Intent(ACTION_CHECK_UPGRADE).setPackage(MANAGER_PACKAGE)
            .putExtra("packageName", context.packageName))
    }
}
