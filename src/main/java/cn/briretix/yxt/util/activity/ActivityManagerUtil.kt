/*
 * Process and task facts from the ActivityManager: a process's name, whether this app is in the
 * foreground, and bringing its task to the front.
 */
package cn.briretix.yxt.util.activity

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build

object ActivityManagerUtil {

    /** The name of the process pid, or null when it is not one of this app's running processes. */
    @JvmStatic
    fun getProcessName(context: Context, pid: Int): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && pid == android.os.Process.myPid()) {
            return Application.getProcessName()
        }
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
        return manager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }

    /** Whether one of this app's processes shows something to the user now. */
    @JvmStatic
    fun isAppForeground(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        return manager.runningAppProcesses?.any {
            it.processName == context.packageName &&
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } ?: false
    }

    /** Brings this app's task to the front, if it has one. */
    @JvmStatic
    fun setAppToFront(context: Context) {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return
        manager.appTasks.firstOrNull()?.moveToFront()
    }
}
