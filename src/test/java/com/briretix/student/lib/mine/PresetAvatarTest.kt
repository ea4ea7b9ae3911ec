/*
 * Picks a preset avatar from the popup that the pad mine section opens when the head image is
 * tapped. The test then waits until the stub server's user 1001 holds that avatar's path. The pad
 * flag is cleared after the test so later tests do not inherit it.
 */
package com.briretix.student.lib.mine

import android.view.View
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.idleUntil
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class PresetAvatarTest {
    private val server: StubServer = MainScreenServer.start("stu1001")

    @After
    fun stop() {
        DeviceUtil.setIsPad(RuntimeEnvironment.getApplication(), false)
        server.stop()
    }

    @Test
    fun aPresetAvatarPickedInThePadSectionsPopupBecomesTheUsersAvatar() {
        padMineAfterTapOn(R.id.ivHead)
        // The popup is the latest one the application's shadow recorded after the head tap.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        tap(popup.contentView.findViewById<View>(R.id.head2))
        idleUntil { server.state().find("users", "myid", 1001).get("avatarUrl").asString == "default/userAvatar/head2.png" }
    }
}
