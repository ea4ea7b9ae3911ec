/*
 * The main screen after login: the navigation (app.navigation) beside or below the content, and
 * the content showing one section at a time (home, classes, live classes, courses, homework,
 * messages, mine, ...). Each section is the screen the code names for it; a screen of another part
 * is named by its class or by its FragmentContainerActivity key, so a section whose screen is not
 * in the build shows nothing and the current section stays.
 *
 * Broadcasts switch the section: "action jump" from the home shortcuts (extra "action jump id" =
 * a navigation button id, "action jump URL" handed to the screen), and the section broadcasts that
 * NotificationClickReceiver sends (teacher_class, to_group, to_liveclass, to_homework,
 * teacher_new_zy, to_course, to_my_order), jump_shop_detail and a web page's
 * navigate_to_user_fragment (jumpTo: the mine section). "action show news" (sent by
 * MainApplication.setShowNews) refreshes the navigation's news dots; "destroy_main" (a logout) ends
 * it. The session broadcasts are BaseActivity's. At start it shows the home section and the class
 * notices that pop up (NoticeDialog).
 */
package com.briretix.student.lib.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import cn.briretix.yxt.base.base.BaseActivity
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.notice.dialog.NoticeDialog

class MainActivity : BaseActivity() {

    private lateinit var navigation: navigation

    /** The section on screen, null before the first one is shown. */
    var currentSection: String? = null
        private set

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: return
            YXTLog.i(TAG, "receive $action")
            when (action) {
                ACTION_JUMP -> {
                    jumpUrl = intent.getStringExtra("action jump URL")
                    navigation.check(intent.getIntExtra("action jump id", View.NO_ID))
                }
                ACTION_SHOW_NEWS -> navigation.refreshNews()
                ACTION_DESTROY_MAIN -> finish()
                else -> SECTION_OF_BROADCAST[action]?.let { selectSection(it) }
            }
        }
    }

    /** The "action jump URL" of the last shortcut, handed to the section it opens. */
    private var jumpUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(if (DeviceUtil.isPad()) R.layout.activity_main_pad else R.layout.activity_main_phone)
        navigation = navigation()
        supportFragmentManager.beginTransaction().replace(R.id.fl_navigation, navigation).commitNow()
        val filter = IntentFilter()
        filter.addAction(ACTION_JUMP)
        filter.addAction(ACTION_SHOW_NEWS)
        filter.addAction(ACTION_DESTROY_MAIN)
        SECTION_OF_BROADCAST.keys.forEach { filter.addAction(it) }
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        selectSection(if (DeviceUtil.isPad()) SECTION_HOME else SECTION_CLASS)
        NoticeDialog.getPopupNoticeList(this)
    }

    override fun onResume() {
        super.onResume()
        navigation.refreshNews()
    }

    override fun onDestroy() {
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    /** Checks the navigation button of the section, or shows the section when no button has it. */
    fun selectSection(section: String) {
        val button = navigation.buttonOf(section)
        if (button == View.NO_ID || !navigation.check(button)) {
            showSection(section)
        }
    }

    /**
     * Puts the section's screen into the content pane. Returns false when the section has no
     * screen in this build (it is logged, and the shown section stays).
     */
    fun showSection(section: String): Boolean {
        val className = sectionClassName(section)
        val fragmentClass = className?.let { loadClass(it) }
        if (fragmentClass == null) {
            YXTLog.e(TAG, "no screen for section $section ($className)")
            return false
        }
        if (!Fragment::class.java.isAssignableFrom(fragmentClass)) {
            // A section that is an activity of its own (the data center).
            startActivity(Intent(this, fragmentClass))
            return true
        }
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentClass.name)
        val arguments = Bundle()
        arguments.putBoolean("state_back_button", false)
        jumpUrl?.let { arguments.putString("action jump URL", it) }
        jumpUrl = null
        fragment.arguments = arguments
        supportFragmentManager.beginTransaction().replace(R.id.fl_main, fragment, section).commitNow()
        currentSection = section
        YXTLog.i(TAG, "show section $section: ${fragmentClass.name}")
        return true
    }

    private fun loadClass(name: String): Class<*>? = try {
        Class.forName(name, false, classLoader)
    } catch (e: ClassNotFoundException) {
        null
    }

    companion object {
        private const val TAG = "MainActivity"
        private const val LIB = "com.briretix.student.lib"

        const val ACTION_JUMP = "action jump"
        const val ACTION_SHOW_NEWS = "action show news"
        /** Sent by BaseLoginUtil.doLogout to end the main page. */
        const val ACTION_DESTROY_MAIN = "destroy_main"

        const val SECTION_HOME = "home"
        const val SECTION_CLASS = "class"
        const val SECTION_LIVE = "live"
        const val SECTION_COURSE = "course"
        const val SECTION_HOMEWORK = "homework"
        const val SECTION_HOMEWORK_SET = "homework_set"
        const val SECTION_MINI = "mini"
        const val SECTION_MESSAGE = "message"
        const val SECTION_MINE = "mine"
        const val SECTION_SHOP = "shop"
        const val SECTION_TUTOR = "tutor"
        const val SECTION_DATA = "data"
        const val SECTION_EXERCISE = "exercise"
        const val SECTION_STUDENT = "student"
        const val SECTION_MORE = "more"
        const val SECTION_TEACHING = "teaching"

        /** The class name of the section's screen for this device and role. */
        @JvmStatic
        fun sectionClassName(section: String): String? {
            val pad = DeviceUtil.isPad()
            val student = LoginRespUtil.isStudent()
            return when (section) {
                // HomeFragment.getInstance(isStudent)
                SECTION_HOME -> if (student) "$LIB.home.StudentHomeFragment" else "$LIB.home.HomeFragment"
                SECTION_CLASS -> when {
                    pad -> "$LIB.clazz.list.view.AClassMasterFragmentPad"
                    student -> "$LIB.clazz.list.view.SMyClassFragment"
                    else -> "$LIB.clazz.list.view.TClassListFragment"
                }
                SECTION_LIVE -> FragmentContainerActivity.fragmentClassName("fragment_my_liveclass")
                SECTION_COURSE -> if (pad) "$LIB.course.view.CourseFragmentPad"
                    else FragmentContainerActivity.fragmentClassName("fragment_my_lesson")
                SECTION_HOMEWORK -> if (pad && student) "cn.briretix.yxt.homework.StudentZyFragmentPad"
                    else FragmentContainerActivity.fragmentClassName("fragment_my_homework")
                SECTION_MESSAGE -> if (pad) "$LIB.msg.main.PadMsgMainFragment" else "$LIB.msg.main.PhoneMsgMainFragment"
                SECTION_MINE -> when {
                    pad && student -> "$LIB.mine.main.PadPersonalCenterStudentFragment"
                    pad -> "$LIB.mine.settings.APadSettingFragment"
                    student -> "$LIB.mine.main.SMineFragmentOps"
                    else -> "$LIB.mine.main.TMineFragment"
                }
                SECTION_SHOP -> if (pad) "$LIB.market.pad.SShopMarketFragmentPadWeb" else "$LIB.market.phone.SShopFragmentNewWeb"
                SECTION_TUTOR -> if (pad) "$LIB.clazz.qa.list.TutorFragmentPadS" else "$LIB.clazz.qa.list.QaListFragment"
                SECTION_DATA -> "cn.briretix.yxt.doccenter.phone.DataCenterActivity"
                SECTION_TEACHING -> "$LIB.web.TeachingFragment"
                else -> null
            }
        }

        /** The section broadcasts and the section each one shows. */
        private val SECTION_OF_BROADCAST = mapOf(
            "teacher_class" to SECTION_CLASS,
            "to_group" to SECTION_CLASS,
            "to_liveclass" to SECTION_LIVE,
            "to_homework" to SECTION_HOMEWORK,
            "teacher_new_zy" to SECTION_HOMEWORK,
            "to_course" to SECTION_COURSE,
            "to_my_order" to SECTION_MINE,
            "navigate_to_user_fragment" to SECTION_MINE, // a web page's jumpTo
            "jump_shop_detail" to SECTION_SHOP
        )
    }
}
