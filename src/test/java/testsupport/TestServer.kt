/*
 * Shared by the tests: starts the backend stand-in on a free port of this machine and points the
 * app at it through the app's own server setting (EnvUtil's persisted server choice and single
 * page), as a user who picks a server does; and runs the main looper while requests finish on the
 * app's io threads.
 */
package testsupport

import android.os.Looper
import cn.briretix.yxt.http.util.EnvUtil
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

object TestServer {

    fun start(): StubServer {
        val server = StubServer.start(0)
        forgetTheLastTestsProcess()
        EnvUtil.updateOemSever(server.url() + "/", true)
        EnvUtil.updateSinglePage(server.url() + "/", true)
        return server
    }
}

/**
 * Robolectric keeps one JVM and one class loader for the tests, where the app has one process: what
 * the app keeps for its process is cleared here so the next test's application starts afresh.
 * androidx's file provider keeps the roots it read (the last test's data folder); the app's crash
 * handler, set up by each test's application, would take the last one's as the handler it hands on
 * to, and so call itself; and the organisation's settings (OrgSettingUtil), with the AI learning
 * assessment that a login asks for, are the last test's.
 */
fun forgetTheLastTestsProcess() {
    androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
        .apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    Thread.setDefaultUncaughtExceptionHandler(null)
    val settings = cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil.instance
    settings.setOrgSettingResp(null)
    settings.javaClass.getDeclaredField("enableAILearnAssess").apply { isAccessible = true }.setBoolean(settings, false)
}

/** Idles the main looper until [done] holds, failing after [timeoutMs]. */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("not reached within $timeoutMs ms")
        Thread.sleep(20)
    }
}
