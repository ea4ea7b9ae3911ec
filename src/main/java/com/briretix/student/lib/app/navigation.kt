/*
 * The main screen's navigation: a column of buttons on pads, a bar at the foot on phones, with a
 * layout for students and one for teachers on each. A tap checks the button, clears its news dot
 * and asks MainActivity to show that button's section. Phone students get a "+" button that opens
 * PopupMenuUtil's menu (lessons, homework, live class, tutoring), which comes back through
 * checkLess, checkHomework, checkNowClassroom and checkTutor. The dots follow the flags that
 * MainApplication.setShowNews stores; refreshNews reads them again.
 */
package com.briretix.student.lib.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import cn.briretix.yxt.base.base.BaseFragment
import cn.briretix.yxt.commonui.button.NavButton
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.sp.SpUtil
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.MainApplication
import com.briretix.student.lib.R
import com.briretix.student.lib.app.util.PadNavScrollHintHelper
import com.briretix.student.lib.view.PopupMenuUtil

class navigation : BaseFragment() {

    /** Nav button id -> the section it shows. */
    private val sections = LinkedHashMap<Int, String>()
    private var scrollHintHelper: PadNavScrollHintHelper? = null
    private var checkedId = View.NO_ID

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val student = LoginRespUtil.isStudent()
        val layout = if (DeviceUtil.isPad()) {
            if (student) R.layout.fragment_navigation_pad else R.layout.fragment_navigation_pad_t
        } else {
            if (student) R.layout.fragment_navigation_popwindow else R.layout.fragment_navigation_t
        }
        return inflater.inflate(layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bind(R.id.nb_homepage, MainActivity.SECTION_HOME)
        bind(R.id.nb_class_group, MainActivity.SECTION_CLASS)
        bind(R.id.nb_class_pop, MainActivity.SECTION_CLASS)
        bind(R.id.nb_lc, MainActivity.SECTION_LIVE)
        bind(R.id.nb_liveclass, MainActivity.SECTION_LIVE)
        bind(R.id.nb_less, MainActivity.SECTION_COURSE)
        bind(R.id.nb_course, MainActivity.SECTION_COURSE)
        bind(R.id.nb_zy, MainActivity.SECTION_HOMEWORK)
        bind(R.id.nb_mini, MainActivity.SECTION_MINI)
        bind(R.id.nb_zyj, MainActivity.SECTION_HOMEWORK_SET)
        bind(R.id.nb_data, MainActivity.SECTION_DATA)
        bind(R.id.nb_ziliao, MainActivity.SECTION_DATA)
        bind(R.id.nb_excerise, MainActivity.SECTION_EXERCISE)
        bind(R.id.nb_shop, MainActivity.SECTION_SHOP)
        bind(R.id.nb_shop_pop, MainActivity.SECTION_SHOP)
        bind(R.id.nb_student, MainActivity.SECTION_STUDENT)
        bind(R.id.nb_more, MainActivity.SECTION_MORE)
        bind(R.id.nb_msg, MainActivity.SECTION_MESSAGE)
        bind(R.id.nb_user, MainActivity.SECTION_MINE)
        bind(R.id.nb_user_pop, MainActivity.SECTION_MINE)
        view.findViewById<View>(R.id.rlUser)?.setOnClickListener { check(R.id.nb_user) }
        // Phone students: the "+" button opens the popup menu over the bar.
        view.findViewById<NavButton>(R.id.image_add)?.setOnClickListener {
            PopupMenuUtil.getInstance().show(requireActivity(), it, this)
        }
        val scrollView = view.findViewById<ScrollView>(R.id.sv_nav_menu)
        val hint = view.findViewById<View>(R.id.iv_nav_scroll_bottom)
        if (scrollView != null && hint != null) {
            scrollHintHelper = PadNavScrollHintHelper(scrollView, hint).also { it.attach() }
        }
        refreshNews()
    }

    override fun onDestroyView() {
        scrollHintHelper?.detach()
        scrollHintHelper = null
        super.onDestroyView()
    }

    private fun bind(id: Int, section: String) {
        val button = view?.findViewById<View>(id) ?: return
        sections[id] = section
        button.setOnClickListener { check(id) }
    }

    /** The button of this layout that shows the section, View.NO_ID when none does. */
    fun buttonOf(section: String): Int =
        sections.entries.firstOrNull { it.value == section }?.key ?: View.NO_ID

    /**
     * Checks the button and shows its section. A button id of another layout (a home shortcut
     * names the pad ids) is taken by its section.
     */
    fun check(id: Int): Boolean {
        val section = sections[id] ?: SECTION_OF_ID[id] ?: return false
        val button = if (sections.containsKey(id)) id else buttonOf(section)
        if (!(activity as MainActivity).showSection(section)) {
            return false
        }
        (view?.findViewById<View>(checkedId) as? NavButton)?.setChecked(false)
        (view?.findViewById<View>(button) as? NavButton)?.setChecked(true)
        checkedId = button
        newsKeys(section).forEach { MainApplication.getApplication().setShowNews(it, false) }
        refreshNews()
        return true
    }

    fun checkedSection(): String? = sections[checkedId]

    fun checkLess() {
        check(buttonOrSection(MainActivity.SECTION_COURSE))
    }

    fun checkHomework() {
        check(buttonOrSection(MainActivity.SECTION_HOMEWORK))
    }

    fun checkNowClassroom() {
        check(buttonOrSection(MainActivity.SECTION_LIVE))
    }

    fun checkTutor() {
        (activity as MainActivity).showSection(MainActivity.SECTION_TUTOR)
    }

    private fun buttonOrSection(section: String): Int {
        val button = buttonOf(section)
        return if (button != View.NO_ID) button else SECTION_OF_ID.entries.first { it.value == section }.key
    }

    /** Shows each button's news dot from the stored flags. */
    fun refreshNews() {
        val root = view ?: return
        for ((id, section) in sections) {
            (root.findViewById<View>(id) as? NavButton)?.showNews(newsKeys(section).any { SpUtil.getShowNews(it) })
        }
        root.findViewById<NavButton>(R.id.image_add)?.showNews(
            SpUtil.getShowNews("action show news less") || SpUtil.getShowNews("action show news tutor")
                    || SpUtil.getShowNews("action show news ZY") || SpUtil.getShowNews("action show news liveclass")
        )
    }

    private fun newsKeys(section: String): List<String> {
        val student = LoginRespUtil.isStudent()
        return when (section) {
            MainActivity.SECTION_MESSAGE -> listOf(if (student) "action_show_news_msg" else "teacher_msg")
            MainActivity.SECTION_MINE -> listOf(if (student) "action show news user" else "teacher_user")
            MainActivity.SECTION_HOMEWORK -> listOf(if (student) "action show news ZY" else "teacher_new_zy")
            MainActivity.SECTION_LIVE -> listOf("action show news liveclass")
            MainActivity.SECTION_COURSE -> listOf("action show news less")
            MainActivity.SECTION_HOMEWORK_SET -> listOf("action show news zyj")
            MainActivity.SECTION_CLASS -> listOf("class_label_show_tip")
            MainActivity.SECTION_TUTOR -> listOf("action show news tutor")
            else -> emptyList()
        }
    }

    companion object {
        /** The sections of the ids that home shortcuts send with "action jump". */
        private val SECTION_OF_ID = mapOf(
            R.id.nb_lc to MainActivity.SECTION_LIVE,
            R.id.nb_mini to MainActivity.SECTION_MINI,
            R.id.nb_zy to MainActivity.SECTION_HOMEWORK,
            R.id.nb_msg to MainActivity.SECTION_MESSAGE,
            R.id.nb_less to MainActivity.SECTION_COURSE
        )
    }
}
