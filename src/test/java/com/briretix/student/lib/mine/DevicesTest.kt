package com.briretix.student.lib.mine

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.commonui.dialog.ConfirmDialogRound
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import testsupport.idleUntil

@RunWith(RobolectricTestRunner::class)
class DevicesTest {
    private val server: StubServer = MainScreenServer.start("stu1001")
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    @Test
    fun anotherDeviceUnboundFromTheDevicesPageLeavesTheAccount() {
        val other = JsonObject()
        other.addProperty("id", 9901)
        other.addProperty("userId", 1001)
        other.addProperty("deviceId", "other-pad")
        other.addProperty("deviceName", "旧平板")
        other.addProperty("bindTime", 1764000000000L)
        other.addProperty("lastLoginTime", 1764000000000L)
        server.state().list("devices").add(other)
        // The devices page as the phone settings open it.
        val intent = Intent(app, FragmentContainerActivity::class.java)
            .putExtra("fragment_content_class", "com.briretix.student.lib.mine.settings.device.ADeviceManageFragment")
            .putExtra("no_title_bar", true)
        val page = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.rvGroup)
        idleUntil { (list.adapter?.itemCount ?: 0) >= 1 }
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val row = (0 until adapter.itemCount).map { position ->
            val holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position))
            adapter.onBindViewHolder(holder, position)
            holder
        }.first { it.itemView.findViewById<TextView>(R.id.tvName).text.toString().contains("旧平板") }
        row.itemView.findViewById<TextView>(R.id.tvUnbind).performClick()
        (ShadowDialog.getLatestDialog() as ConfirmDialogRound).okTv.performClick()
        idleUntil { server.state().find("devices", "id", 9901) == null }
        assertNull(server.state().find("devices", "id", 9901))
    }

    @Test
    fun unbindingThisDeviceLogsOut() {
        val self = JsonObject()
        self.addProperty("id", 9902)
        self.addProperty("userId", 1001)
        self.addProperty("deviceId", cn.briretix.yxt.util.system.DeviceUUIDUtils.getDeviceUUID())
        self.addProperty("deviceName", "本机")
        self.addProperty("bindTime", 1764000000000L)
        self.addProperty("lastLoginTime", 1764000000000L)
        server.state().list("devices").add(self)
        val intent = Intent(app, FragmentContainerActivity::class.java)
            .putExtra("fragment_content_class", "com.briretix.student.lib.mine.settings.device.ADeviceManageFragment")
            .putExtra("no_title_bar", true)
        val page = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.rvGroup)
        idleUntil { (list.adapter?.itemCount ?: 0) >= 1 }
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val row = (0 until adapter.itemCount).map { position ->
            val holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position))
            adapter.onBindViewHolder(holder, position)
            holder
        }.first { it.itemView.findViewById<TextView>(R.id.tvName).text.toString().contains("本机") }
        row.itemView.findViewById<TextView>(R.id.tvUnbind).performClick()
        (ShadowDialog.getLatestDialog() as ConfirmDialogRound).okTv.performClick()
        idleUntil { cn.briretix.yxt.http.util.login.LoginRespUtil.getUser() == null }
        assertNull(server.state().find("devices", "id", 9902))
    }
}
