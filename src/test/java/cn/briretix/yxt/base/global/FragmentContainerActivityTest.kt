/*
 * Replays the intent that CommonWebFragment.launchActivityFrom builds into
 * FragmentContainerActivity. It checks which fragment is shown and that this fragment takes the
 * back press. It then builds the container with an unrecognised "fragment_content" key and expects
 * it to be finishing once setup returns.
 */
package cn.briretix.yxt.base.global

import android.app.Activity
import android.content.Intent
import cn.briretix.yxt.base.activity.CommonWebFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class FragmentContainerActivityTest {

    /**
     * A "fragment_content" key shows its screen, which takes the back press first (the page's
     * native back decides); a key whose screen is not in the build closes the container.
     */
    @Test
    fun keyPicksTheScreenAndItsBackListenerTakesBack() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        CommonWebFragment.launchActivityFrom(caller, "https://page.example/notice")
        // launchActivityFrom only records the start on the caller's shadow, so the test builds the
        // container itself from that captured intent.
        val intent = shadowOf(caller).nextStartedActivity
        val container = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        val shown = container.supportFragmentManager.findFragmentById(cn.briretix.yxt.base.R.id.fragment_container)
        assertTrue(shown is CommonWebFragment)
        // myListener is static on FragmentContainerActivity; the identity check shows the shown
        // fragment registered itself as the back listener.
        assertTrue(FragmentContainerActivity.myListener === shown)
        container.onBackPressed()
        // Not finishing after the back press means the listener consumed it instead of letting the
        // activity close.
        assertFalse(container.isFinishing)

        val unknown = Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity::class.java)
            .putExtra("fragment_content", "no_such_screen")
        assertTrue(Robolectric.buildActivity(FragmentContainerActivity::class.java, unknown).setup().get().isFinishing)
    }
}
