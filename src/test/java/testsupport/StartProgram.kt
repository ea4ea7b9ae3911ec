/*
 * The program's start, as the README's start command runs it (not part of `mvn test`): the
 * backend stand-in on a free port with the app pointed at it, then Android's way in, the
 * manifest's Application (created by Robolectric) and the manifest's launcher activity. It follows
 * the start path (splash, privacy dialog, accept, login form) and saves a picture of each screen it
 * reaches under target/screens/.
 */
package testsupport

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.Intent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        val server = TestServer.start()
        try {
            val splash = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            save(splash.window.decorView, "1-splash")
            val privacy = idleFor { findDialog((splash as FragmentActivity).supportFragmentManager) }
            save(privacy.requireDialog().window!!.decorView, "2-privacy")
            tap(privacy.requireView().findViewById<View>(id("agree")))
            val next = idleFor { shadowOf(app).nextStartedActivity }
            val login = launch(next)
            save(login.window.decorView, "3-" + login.javaClass.simpleName)
        } finally {
            server.stop()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun findDialog(manager: FragmentManager): DialogFragment? {
        for (fragment in manager.fragments) {
            if (fragment is DialogFragment && fragment.dialog?.isShowing == true) return fragment
            findDialog(fragment.childFragmentManager)?.let { return it }
        }
        return null
    }

    private fun <T> idleFor(find: () -> T?): T {
        var found: T? = null
        idleUntil { find().also { found = it } != null }
        return found!!
    }

    private fun id(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    private fun save(view: View, name: String) {
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.path}")
    }
}
