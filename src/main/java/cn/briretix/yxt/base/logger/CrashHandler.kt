/*
 * Installs a process-wide handler for uncaught exceptions that, on a crash, writes a text report
 * to the log, reports the throwable to Sentry, and then hands the exception to the handler that
 * was installed before it. Nothing is installed until init stores the context, saves the current
 * default handler and registers this one. On a crash, handleException collects the time, the login
 * name, whether a token exists, the app version, memory, OS and device data, and the stack trace
 * with its cause chain.
 */
package cn.briretix.yxt.base.logger

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.util.Log

import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog

import com.briretix.util.BriretixProp

import io.sentry.Sentry

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 全局异常捕获处理器
 * 
 * 功能：
 * 1. 捕获应用未捕获的异常（包括非UI线程的异常）
 * 2. 记录崩溃时的环境信息（设备信息、内存、登录状态等）
 * 3. 格式化堆栈信息输出到日志
 * 4. 保留默认异常处理器链（让系统也能记录崩溃）
 * 
 * 使用方法：
 * ```kotlin
 * // 在 Application.onCreate() 中初始化
 * CrashHandler.instance.init(this)
 * ```
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    companion object {
        /**
         * Created on first access under a lock, so concurrent first calls get the same object; the
         * private constructor leaves this as the only way to get one.
         */
        val instance: CrashHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            CrashHandler()
        }
    }

    /**
     * 上下文引用
     */
    private var mContext: Context? = null
    
    /**
     * 系统默认的异常处理器（保存起来，处理完后仍交给系统处理）
     */
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null

    /**
     * 初始化 CrashHandler
     * 
     * @param context 上下文
     */
    fun init(context: Context) {
        mContext = context
        // 获取系统默认的异常处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // 设置为默认异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    /**
     * 捕获到未处理异常时的回调
     * 
     * @param thread 发生异常的线程
     * @param throwable 异常对象
     */
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // Logging and reporting sit in one try, so an Exception from either still lets the
        // previous handler run below.
        try {
            // 收集并格式化崩溃信息
            handleException(throwable)
            // 上报
            Sentry.captureException(throwable)
        } catch (e: Exception) {
            // 处理自身异常时不再递归
            e.printStackTrace()
        }

        // 交给系统默认处理器处理（会显示系统崩溃对话框等）
        mDefaultHandler?.uncaughtException(thread, throwable)
    }

    /**
     * 处理异常信息
     */
    private fun handleException(throwable: Throwable) {
        // Copied to a local so the null check below can smart-cast it; a var property could change
        // between the check and its use.
        val context = mContext
        val currentTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            .format(Date())
        
        val exceptionInfo = StringBuilder().apply {
            appendLine("\n=== App Crash Log ===")
            appendLine("Time: $currentTime")
            appendLine("LoginName: ${LoginRespUtil.getUserLoginName()}")
            // 令牌不写入日志，仅记录是否存在
            appendLine("Token: ${if (LoginRespUtil.getToken().isNullOrEmpty()) "<none>" else "<redacted>"}")
            
            // 应用信息
            if (context != null) {
                // Added only when a context is present, because getAvailableMemory needs it to
                // reach ActivityManager.
                appendLine("App Version: ${BriretixProp.getApp_ver()}")
                appendLine("Memory: ${getAvailableMemory(context)}")
            }

            // 系统信息
            appendLine("Android Version: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
            appendLine("Device: ${Build.MANUFACTURER} ${Build.MODEL}")

            appendLine("\n=== Stack Trace ===")
            
            // 堆栈跟踪
            appendLine(throwable.stackTraceToString())
            
            // 如果有 cause（根因），也记录下来
            var cause = throwable.cause
            // Walks cause by cause until null, appending each one's full trace and a blank line;
            // for A caused by B caused by C, B's trace and then C's follow A's.
            if (cause != null) {
                appendLine("\n=== Caused By ===")
                while (cause != null) {
                    appendLine(cause.stackTraceToString())
                    appendLine()
                    cause = cause.cause
                }
            }
        }.toString()

        // 输出到日志（自动处理长文本）
        YXTLog.printLongLog(Log.DEBUG, "CrashHandler", exceptionInfo)
    }

    /**
     * 获取可用内存信息
     */
    private fun getAvailableMemory(context: Context): String {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        am.getMemoryInfo(memInfo)
        // Integer division truncates: 1,600,000,000 bytes / 1024 / 1024 is 1525.87, shown as 1525
        // MB.
        val availableMB = memInfo.availMem / 1024 / 1024
        val totalMB = memInfo.totalMem / 1024 / 1024
        return "$availableMB MB / $totalMB MB"
    }
}
