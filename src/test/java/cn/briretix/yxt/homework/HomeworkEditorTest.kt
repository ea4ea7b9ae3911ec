package cn.briretix.yxt.homework

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import cn.briretix.yxt.base.activity.CommonWebFragment
import cn.briretix.yxt.base.global.FragmentContainerActivity
import com.briretix.student.lib.MainScreenServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeworkEditorTest {

    private var server: StubServer? = null
    private val screens = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    @After
    fun tearDown() {
        screens.forEach { it.destroy() } // the page's EventBus listener goes with its screen
        server?.stop()
    }

    /**
     * The homework editor makes its folders under the app's files and tells the page the root; a
     * page asking for a new web view gets the common web page (fragment_common_web) with its address.
     */
    @Test
    fun editorMakesFoldersAndNewWebViewOpensTheCommonPage() {
        server = MainScreenServer.start("stu1001")
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity::class.java)
            .putExtra("no_title_bar", true)
            .putExtra("fragment_content", "fragment_my_homework")
        val activity = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().also { screens.add(it) }.get()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<ZyFragmentNew>().single()
        val web = shadowOf(page.webView.view as WebView)

        page.startEditor("""[["zy_12","cmds","rcmds"],"editorCb"]""")
        shadowOf(Looper.getMainLooper()).idle()
        val root = File(activity.filesDir, "zy_12")
        assertTrue(File(root, "cmds").isDirectory && File(root, "rcmds").isDirectory)
        assertEquals("javascript:window.__record_callback(\"editorCb\",\"${root.path}\");", web.lastEvaluatedJavascript)

        page.launchNewWebView("""[{"appType":"homework/detail","homeworkId":12,"onClose":"refreshCb"}]""")
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals("fragment_common_web", opened.getStringExtra("fragment_content"))
        val common = Robolectric.buildActivity(FragmentContainerActivity::class.java, opened).setup().also { screens.add(it) }.get()
        val commonPage = common.supportFragmentManager.fragments.filterIsInstance<CommonWebFragment>().single()
        val url = shadowOf(commonPage.webView.view as WebView).lastLoadedUrl
        assertTrue(url.contains("#/homework/detail?") && url.contains("homeworkId=12"))
    }
}
