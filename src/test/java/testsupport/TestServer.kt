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
        forgetFileProviderRoots()
        EnvUtil.updateOemSever(server.url() + "/", true)
        EnvUtil.updateSinglePage(server.url() + "/", true)
        return server
    }
}

/** Clears the roots androidx's file provider keeps for the JVM; each test has its own data dir. */
fun forgetFileProviderRoots() = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
    .apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }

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
