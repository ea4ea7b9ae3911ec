/*
 * Checks how EnvUtil.initSever picks the server and single-page addresses. With nothing stored it
 * takes the built-in defaults. A choice saved through updateOemSever and updateSinglePage with
 * true wins at the next start, even after the in-memory server has been blanked. Once the platform
 * resolves to "ai", a stored page of another platform is dropped and a later server change is not
 * taken.
 */
package cn.briretix.yxt.http.util

import com.briretix.student.lib.MainApplication
import com.briretix.util.BriretixProp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The server choice the start path makes (EnvUtil.initSever) and the user's persisted choice. */
@RunWith(RobolectricTestRunner::class)
class EnvUtilTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun persistedChoiceWinsOverTheDefaultAndSurvivesARestart() {
        EnvUtil.initSever(app)
        assertEquals("https://www.vendor.example/", BriretixProp.getOem_server())
        assertEquals("https://wwwr.vendor.example/", BriretixProp.getSinglePagePath())

        EnvUtil.updateOemSever("http://server.test:8080/", true)
        EnvUtil.updateSinglePage("http://pages.test:8080", true)
        // The real server value keeps only the host, without the scheme, port or path.
        assertEquals("server.test", BriretixProp.getRealoem_server())

        // Blanking the in-memory server acts as a restart, so the next initSever has to read the
        // persisted choice.
        BriretixProp.setOem_server("")
        EnvUtil.initSever(app)
        assertEquals("http://server.test:8080/", BriretixProp.getOem_server())
        // The page address comes back with a trailing slash, although it was stored without one.
        assertEquals("http://pages.test:8080/", BriretixProp.getSinglePagePath())
    }

    @Test
    fun aiPlatformKeepsToItsOwnHosts() {
        EnvUtil.updateSinglePage("http://pages.test/", true)
        MainApplication.getApplication().applyResolvedPlatform("ai")
        EnvUtil.initSever(app)
        // the stored page of another platform is dropped, the ai family's default server is taken
        assertNotEquals("http://pages.test/", BriretixProp.getSinglePagePath())
        val aiServer = BriretixProp.getOem_server()

        EnvUtil.updateOemSever("http://server.test/", true)
        // The server stays at the ai family's value even though the change was asked to persist.
        assertEquals(aiServer, BriretixProp.getOem_server())
    }
}
