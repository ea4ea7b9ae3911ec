/*
 * Test support of the class screens: the main screen logged in as a seed account on a phone or a
 * pad with its classes section shown, and the steps a user takes from there (open a class from the
 * list, its tabs and its "more" operations, follow the activity a tap starts).
 */
package com.briretix.student.lib.clazz

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.GridView
import android.widget.HeaderViewListAdapter
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.monitor.AppMonitorKit
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.app.MainActivity
import com.briretix.student.lib.clazz.info.AClassDetailContainerFragment
import com.briretix.student.lib.clazz.info.AClassPhoneDetailContainerActivity
import com.briretix.student.lib.clazz.list.view.TClassListFragment
import com.briretix.student.lib.clazz.student.TStudentInClassListFragment
import com.handmark.pulltorefresh.library.PullToRefreshGridView
import com.handmark.pulltorefresh.library.PullToRefreshListView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import testsupport.idleUntil
import testsupport.tap
import com.briretix.student.lib.loadOrganisationSettings

class ClassScreens(val login: String, val pad: Boolean) {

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
        // A pad's screen, not the phone's 320dp one.
        if (pad) RuntimeEnvironment.setQualifiers("w1024dp-h768dp")
        // The login screen's last step: the organisation's settings (its switches show or hide the class's tabs).
        loadOrganisationSettings(server)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        started.add(main)
        main.get().selectSection(MainActivity.SECTION_CLASS)
        section = main.get().supportFragmentManager.findFragmentByTag(MainActivity.SECTION_CLASS)!!
    }

    /** The class list of the section (on a pad, the master pane's list). */
    fun classList(): RecyclerView =
        (if (pad) shown(main.get(), TClassListFragment::class.java) else section).requireView().findViewById(R.id.class_list)

    /**
     * Opens the class [name] from the list: on a phone its detail screen, on a pad the detail pane
     * beside the list. Returns the screen that shows the detail.
     */
    fun open(name: String): FragmentActivity {
        tapRow(classList(), name)
        if (!pad) return next(AClassPhoneDetailContainerActivity::class.java)
        shown(main.get(), AClassDetailContainerFragment::class.java)
        return main.get()
    }

    /** The view [id] of the class detail on [screen]. */
    fun <V : View> detailView(screen: FragmentActivity, id: Int): V =
        if (pad) shown(screen, AClassDetailContainerFragment::class.java).requireView().findViewById(id) else screen.findViewById(id)

    /** Taps the detail's tab [tab] (it shows) and waits for its screen of [type]. */
    fun <T : Fragment> tab(screen: FragmentActivity, tab: Int, type: Class<T>): T {
        tap(detailView<View>(screen, tab).also { assertEquals(View.VISIBLE, it.visibility) })
        return shown(screen, type)
    }

    /** Opens the class [name] and taps [row] of the detail's "more" operations (a pad's popup, a phone's sheet). */
    fun operate(name: String, row: Int): FragmentActivity = open(name).also {
        tap(detailView<View>(it, R.id.more_image))
        tap((if (pad) shadowOf(app).latestPopupWindow.contentView else ShadowDialog.getLatestDialog().window!!.decorView)
            .findViewById<View>(row))
    }

    /** Taps [row] of the "more" operations of the class [name]; returns the screen of [type] that it opens. */
    fun <T : Activity> operate(name: String, row: Int, type: Class<T>): T {
        operate(name, row)
        return next(type)
    }

    /** The students grid of the class detail on [screen], once it lists [count] students. */
    fun students(screen: FragmentActivity, count: Int): GridView {
        val grid = shown(screen, TStudentInClassListFragment::class.java).requireView()
            .findViewById<PullToRefreshGridView>(R.id.gv_student).refreshableView as GridView
        idleUntil { grid.adapter.count == count }
        return grid
    }

    /** Waits for the list's row of [name] and taps it. */
    fun tapRow(list: RecyclerView, name: String) = tap(row(list, name))

    /** Waits for the list's row of [name], as the list shows it (scrolled into view, as a user scrolls). */
    fun row(list: RecyclerView, name: String): View = idleFor {
        fun isIt(row: View) = row.findViewById<TextView>(R.id.class_name)?.text?.toString() == name
        val shown = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull(::isIt)
        shown?.takeIf { it.top >= 0 && it.bottom <= list.height } ?: null.also {
            val position = shown?.let { list.getChildAdapterPosition(it) } ?: boundRows(list).indexOfFirst(::isIt)
            if (position >= 0) list.scrollToPosition(position)
        }
    }

    /** Every row of the list, as its adapter binds them. */
    @Suppress("UNCHECKED_CAST")
    fun boundRows(list: RecyclerView): List<View> {
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
        }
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

    /** Closes the screens the test opened, and leaves the device a phone without organisation settings, as the other tests expect. */
    fun stop() {
        started.reversed().forEach { if (left) it.destroy() else it.pause().stop().destroy() }
        DeviceUtil.setIsPad(app, false)
        OrgSettingUtil.instance.setOrgSettingResp(null)
        server.stop()
    }
}

fun <T> idleFor(find: () -> T?): T {
    var found: T? = null
    idleUntil { find().also { found = it } != null }
    return found!!
}

/** The pulled-to-refresh list [id] under [root], once it lists a row. */
fun listed(root: View, id: Int = R.id.lv_qa): ListView {
    val list = root.findViewById<PullToRefreshListView>(id).refreshableView as ListView
    idleUntil { rowsOf(list).count > 0 }
    return list
}

/** The rows of a pulled-to-refresh list (its adapter without the pull header). */
fun rowsOf(list: ListView): ListAdapter = (list.adapter as HeaderViewListAdapter).wrappedAdapter

/** The first row of a pulled-to-refresh list, as the list shows it (below its pull header). */
fun firstRow(list: ListView): View = shownRow(list, list.headerViewsCount)

/** The row at [position] of a list, once the list shows it (scrolled to it when it is cut off, as a user scrolls). */
fun shownRow(list: AbsListView, position: Int): View = idleFor {
    list.getChildAt(position - list.firstVisiblePosition)?.takeIf { (it.top + it.bottom) / 2 < list.height } ?: null.also { list.setSelection(position) }
}

/** The web view in [view]'s tree. */
fun webViewIn(view: View): WebView = view as? WebView
    ?: (0 until (view as ViewGroup).childCount).firstNotNullOf { (view.getChildAt(it) as? ViewGroup ?: view.getChildAt(it) as? WebView)?.let { child -> runCatching { webViewIn(child) }.getOrNull() } }
