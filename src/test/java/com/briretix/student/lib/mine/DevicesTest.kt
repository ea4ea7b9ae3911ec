/*
 * Tests unbinding devices from the device management page against a StubServer that each test
 * instance starts in its field initializer and stops afterwards. bindThenUnbind adds a device row
 * to the server's state, opens the page the way the phone settings do, waits until that device's
 * row shows, then taps its unbind button and confirms the dialog. One test unbinds another device
 * and waits for its row to leave the server. The other unbinds the current device and checks that
 * the app logs out exactly once and that the login screen stays open afterwards.
 */
package com.briretix.student.lib.mine

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.commonui.dialog.ConfirmDialogRound
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.system.DeviceUUIDUtils
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.app.MainActivity
import com.briretix.student.lib.login.LoginActivity
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import testsupport.idleUntil
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class DevicesTest {
    /**
     * JUnit builds a new instance for each test, so each test starts its own server with fresh
     * state.
     */
    private val server: StubServer = MainScreenServer.start("stu1001")
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    /** Binds a device to the account, then unbinds it from the devices page as the phone settings open it. */
    private fun bindThenUnbind(id: Long, deviceId: String, name: String) {
        // The row belongs to user 1001; its id is what the tests later look it up by, and its name
        // is what the page's row is found by.
        val device = JsonObject()
        device.addProperty("id", id)
        device.addProperty("userId", 1001)
        device.addProperty("deviceId", deviceId)
        device.addProperty("deviceName", name)
        device.addProperty("bindTime", 1764000000000L)
        device.addProperty("lastLoginTime", 1764000000000L)
        server.state().list("devices").add(device)
        val intent = Intent(app, FragmentContainerActivity::class.java)
            .putExtra("fragment_content_class", "com.briretix.student.lib.mine.settings.device.ADeviceManageFragment")
            .putExtra("no_title_bar", true)
        val page = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.rvGroup)
        var row: android.view.View? = null
        // The list fills after its request returns, so this waits until some laid-out child's name
        // text contains the given name.
        idleUntil {
            row = (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.tvName).text.toString().contains(name) }
            row != null
        }
        tap(row!!.findViewById<TextView>(R.id.tvUnbind))
        // Unbinding asks for confirmation first; the request is sent only after the latest
        // dialog's ok button is tapped.
        tap((ShadowDialog.getLatestDialog() as ConfirmDialogRound).okTv)
    }

    @Test
    fun anotherDeviceUnboundFromTheDevicesPageLeavesTheAccount() {
        bindThenUnbind(9901, "other-pad", "旧平板")
        // The unbind request runs asynchronously, so this waits for the server to drop the row
        // before the assertion.
        idleUntil { server.state().find("devices", "id", 9901) == null }
        assertNull(server.state().find("devices", "id", 9901))
    }

    /** Every open screen takes the ended session; one logs out, and the login screen stays after the unbinding's refusal. */
    @Test
    fun unbindingThisDeviceLogsOutOnceAndTheLoginScreenStays() {
        // Logs in with this device's UUID, so the device bound next is the current one and
        // unbinding it ends this session.
        MainScreenServer.logIn(server, "stu1001", DeviceUUIDUtils.getDeviceUUID())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        bindThenUnbind(9902, DeviceUUIDUtils.getDeviceUUID(), "本机")
        // Waits on the server without idling the main looper, so the app hasn't yet handled the
        // unbind's answer when the block below begins.
        while (server.state().find("devices", "id", 9902) != null) Thread.sleep(20)
        // the app takes the unbinding's answer, and the server answers the logout's own one once the login screen is up, as on a device
        val login = synchronized(server.state()) {
            idleUntil { LoginRespUtil.getUser() == null }
            // Drains every queued started intent and keeps those for the login activity; exactly
            // one means only one open screen started the logout.
            val logins = generateSequence { shadowOf(app).nextStartedActivity }.filter { it.component!!.className == LoginActivity::class.java.name }.toList()
            assertEquals(1, logins.size)
            Robolectric.buildActivity(LoginActivity::class.java, logins[0]).setup().get()
        }
        assertTrue(main.isFinishing)
        // Waits until the unbind request was seen and no HTTP call is still running, so every
        // answer has arrived before the final idle runs their callbacks.
        idleUntil { server.requests().any { it.path == "/api/unBindDevice" } && RetrofitHelper.okHttpClient.dispatcher.runningCallsCount() == 0 }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The login screen must survive the unbind's late refusal, and the unbind must have been
        // sent only once.
        assertFalse(login.isFinishing)
        assertEquals(1, server.requests().count { it.path == "/api/unBindDevice" })
    }
}
