package com.briretix.student.lib.mine

import android.content.Intent
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.global.FragmentContainerActivity
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import cn.briretix.yxt.http.api.RetrofitHelper
import com.briretix.student.lib.login.SliderValidationActivity
import stubserver.StubServer
import testsupport.idleUntil

/** A teacher's own pages: teaching groups and homework defaults. */
@RunWith(RobolectricTestRunner::class)
class TeacherPagesTest {
    private val server: StubServer = MainScreenServer.start("tea2001")
    private val app = RuntimeEnvironment.getApplication()

    private var main: org.robolectric.android.controller.ActivityController<com.briretix.student.lib.app.MainActivity>? = null

    @After
    fun stop() {
        // the pad hub leaves EventBus when its view goes
        main?.pause()?.stop()?.destroy()
        cn.briretix.yxt.util.system.DeviceUtil.setIsPad(app, false)
        server.stop()
    }

    private fun page(className: String) = Robolectric.buildActivity(FragmentContainerActivity::class.java,
        Intent(app, FragmentContainerActivity::class.java).putExtra("fragment_content_class", className)
            .putExtra("no_title_bar", true)).setup().get()

    @Test
    fun aTeachingGroupOpensItsDetailWithItsLeaderAndTeachers() {
        val screen = page("com.briretix.student.lib.mine.jiaoyan.TeachingGroupFragment")
        val list = screen.findViewById<RecyclerView>(R.id.rvGroup)
        idleUntil { (list.adapter?.itemCount ?: 0) == 1 }
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(0))
        adapter.onBindViewHolder(holder, 0)
        assertEquals("数学教研组", holder.itemView.findViewById<TextView>(R.id.tvName).text.toString())
        holder.itemView.performClick()
        idleUntil { screen.findViewById<TextView>(R.id.tvLeaderName)?.text.toString() == "组长：陈老师" }
        assertEquals("数学教研组", screen.findViewById<TextView>(R.id.tvGroupName).text.toString())
        assertEquals("共1位老师", screen.findViewById<TextView>(R.id.tvCount).text.toString())
    }

    @Test
    fun theHomeworkDefaultsAreSavedWhenThePageIsLeft() {
        val screen = page("com.briretix.student.lib.mine.settings.work.THomeworkSetFragment")
        idleUntil { server.requests().any { it.path.endsWith("getHomeworkSet") } }
        idleUntil { true }
        screen.findViewById<Switch>(R.id.switchScore).performClick()
        // no revision, chosen in the revise option dialog
        screen.findViewById<View>(R.id.rlRevise).performClick()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.rowReviseNo).performClick()
        assertEquals(app.getString(R.string.homework_revise_no), screen.findViewById<TextView>(R.id.tvReviseValue).text.toString())
        screen.findViewById<View>(R.id.btBack).performClick()
        idleUntil { server.state().find("homeworkSettings", "userId", 2001)?.get("score")?.asBoolean == true }
        assertEquals(true, server.state().find("homeworkSettings", "userId", 2001).get("revise").asBoolean)
        idleUntil { screen.isFinishing }
    }

    @Test
    fun thePadHubsHomeworkDefaultsSaveTheRevisionChoiceAtOnce() {
        cn.briretix.yxt.util.system.DeviceUtil.setIsPad(app, true)
        main = Robolectric.buildActivity(com.briretix.student.lib.app.MainActivity::class.java).setup()
        val screen = main!!.get()
        screen.selectSection(com.briretix.student.lib.app.MainActivity.SECTION_MINE)
        screen.findViewById<View>(R.id.rlWorkSet).performClick()
        idleUntil { screen.findViewById<View>(R.id.rbReviseNo) != null && server.requests().any { it.path.endsWith("getHomeworkSet") } }
        idleUntil { true }
        screen.findViewById<View>(R.id.rbReviseNo).performClick()
        idleUntil { server.state().find("homeworkSettings", "userId", 2001)?.get("revise")?.asBoolean == true }
    }

    @Test
    fun thePadTeacherProfileSavesTheEditedNameAndEmail() {
        val screen = page("com.briretix.student.lib.mine.info.PadTeacherMyMessageFragment")
        val name = screen.findViewById<android.widget.EditText>(R.id.etName)
        idleUntil { name.text.toString() == "陈老师" }
        screen.findViewById<View>(R.id.tvEdit).performClick()
        name.setText("陈明")
        screen.findViewById<android.widget.EditText>(R.id.etEmail).setText("chen@example.com")
        Thread.sleep(1600) // the edit button takes one tap in 1.5 s
        screen.findViewById<View>(R.id.tvEdit).performClick()
        val teacher = { server.state().find("users", "myid", 2001) }
        idleUntil { teacher().get("name").asString == "陈明" }
        assertEquals("chen@example.com", teacher().get("email").asString)
    }

    /** Passes the slider check the page opened; its result goes back to the page. */
    private fun passSlider(screen: FragmentContainerActivity) {
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        idleUntil { started = shadowOf(screen).nextStartedActivityForResult; started != null }
        val slider = Robolectric.buildActivity(SliderValidationActivity::class.java, started!!.intent).setup().get()
        val captchaId = RetrofitHelper.getService().getCapaChaId().blockingFirst().captchaId
        slider.getData("{\"captchaId\":\"$captchaId\",\"validate\":\"track-0:1,260:2\"}")
        idleUntil { shadowOf(slider).resultIntent != null }
        shadowOf(screen).receiveResult(started!!.intent, shadowOf(slider).resultCode, shadowOf(slider).resultIntent)
    }

    @Test
    fun thePadProfileChangesThePhoneAfterTheCurrentNumberIsProvedBySms() {
        val screen = page("com.briretix.student.lib.mine.info.PadTeacherMyMessageFragment")
        screen.findViewById<View>(R.id.tvBindPhone).performClick()
        idleUntil { screen.findViewById<View>(R.id.securityCodetv) != null }
        // the current number first
        screen.findViewById<View>(R.id.securityCodetv).performClick()
        passSlider(screen)
        idleUntil { server.state().lastSmsCode("13900000001") != null }
        screen.findViewById<android.widget.EditText>(R.id.securityCodeEt).setText(server.state().lastSmsCode("13900000001"))
        screen.findViewById<View>(R.id.nextTv).performClick()
        idleUntil { screen.findViewById<View>(R.id.tvObtainCode) != null }
        // then the new one, in the step's own form (the profile has a phone field of its own)
        val step = generateSequence<List<androidx.fragment.app.Fragment>>(screen.supportFragmentManager.fragments) { level ->
            level.flatMap { it.childFragmentManager.fragments }.takeIf { it.isNotEmpty() }
        }.flatten().first { it is com.briretix.student.lib.mine.info.phone.APadModifyPhoneFragment }.requireView()
        step.findViewById<android.widget.EditText>(R.id.etPhone).setText("13900000022")
        step.findViewById<View>(R.id.tvObtainCode).performClick()
        passSlider(screen)
        idleUntil { server.state().lastSmsCode("13900000022") != null }
        step.findViewById<android.widget.EditText>(R.id.etCode).setText(server.state().lastSmsCode("13900000022"))
        step.findViewById<View>(R.id.tvOK).performClick()
        idleUntil { server.state().find("users", "myid", 2001).get("mobile").asString == "13900000022" }
    }
}
