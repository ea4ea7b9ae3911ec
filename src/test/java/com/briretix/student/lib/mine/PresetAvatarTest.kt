package com.briretix.student.lib.mine

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.mine.main.PadSelectHeadPopupwindow
import com.briretix.student.lib.mine.main.UpdateNormalHeadIconUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import testsupport.idleUntil

@RunWith(RobolectricTestRunner::class)
class PresetAvatarTest {
    private val server: StubServer = MainScreenServer.start("stu1001")

    @After
    fun stop() = server.stop()

    @Test
    fun aPresetAvatarPickedInThePopupBecomesTheUsersAvatar() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var saved = false
        val popup = PadSelectHeadPopupwindow(activity, object : PadSelectHeadPopupwindow.Operation {
            override fun selectAblum() {}

            override fun headPath(path: String) = UpdateNormalHeadIconUtil.updateHead(path, object : UpdateNormalHeadIconUtil.UpdateResult {
                override fun succeed() {
                    saved = true
                }

                override fun failed() {}
            })
        })
        popup.contentView.findViewById<View>(R.id.head2).performClick()
        idleUntil { saved }
        assertEquals("default/userAvatar/head2.png", server.state().find("users", "myid", 1001).get("avatarUrl").asString)
    }
}
