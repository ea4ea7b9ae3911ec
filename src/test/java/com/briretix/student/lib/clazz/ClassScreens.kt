/*
 * Test support of the class screens: the main screen logged in as a seed account on a phone or a
 * pad with its classes section shown, and the steps a user takes from there (tap a list row, follow
 * the activity a tap starts).
 */
package com.briretix.student.lib.clazz

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.monitor.AppMonitorKit
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.app.MainActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import testsupport.idleUntil

class ClassScreens(login: String, pad: Boolean) {

    val app = RuntimeEnvironment.getApplication()!!
    val server: StubServer = MainScreenServer.start(login)
    val main: ActivityController<MainActivity>
    val section: Fragment
    val started = mutableListOf<ActivityController<*>>()

    init {
        // One process, one application: the app-wide monitor (a singleton that outlives a test's
        // application here) watches this test's application, as it does after a real start.
        AppMonitorKit.instance.stop()
        AppMonitorKit.instance.start(app)
        DeviceUtil.setIsPad(app, pad)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        started.add(main)
        main.get().selectSection(MainActivity.SECTION_CLASS)
        section = main.get().supportFragmentManager.findFragmentByTag(MainActivity.SECTION_CLASS)!!
    }

    /** Waits for the list's row of [name] and taps it (a row as the list's adapter binds it). */
    fun tapRow(list: RecyclerView, name: String) = row(list, name).performClick()

    /** Waits for the list's row of [name], as the list's adapter binds it. */
    @Suppress("UNCHECKED_CAST")
    fun row(list: RecyclerView, name: String): View {
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        var row: View? = null
        idleUntil {
            row = (0 until adapter.itemCount).map { position ->
                adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
            }.firstOrNull { it.findViewById<TextView>(R.id.class_name)?.text?.toString() == name }
            row != null
        }
        return row!!
    }

    /** The activity the app starts next, started as Android would. */
    fun <T : Activity> next(type: Class<T>): T {
        val intent: Intent = idleFor { shadowOf(app).nextStartedActivity }
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().also { started.add(it) }.get()
    }

    /** The fragment of [type] the activity shows (also among its fragments' children). */
    fun <T : Fragment> shown(activity: FragmentActivity, type: Class<T>): T = idleFor {
        activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .firstOrNull { type.isInstance(it) }?.let { type.cast(it) }
    }

    /** The user leaves the app: every screen opened goes to the background. */
    fun leaveApp() {
        started.reversed().forEach { it.pause().stop() }
        left = true
    }

    private var left = false

    /** Closes the screens the test opened, and leaves the device a phone, as the other tests expect. */
    fun stop() {
        started.reversed().forEach { if (left) it.destroy() else it.pause().stop().destroy() }
        DeviceUtil.setIsPad(app, false)
        server.stop()
    }
}

fun <T> idleFor(find: () -> T?): T {
    var found: T? = null
    idleUntil { find().also { found = it } != null }
    return found!!
}
