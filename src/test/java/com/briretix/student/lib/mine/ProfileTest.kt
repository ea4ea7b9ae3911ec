/*
 * Tests the profile pages against a stub server for user stu1001: the profile itself, the nickname
 * and name editors, phone binding through the slider and an SMS code, email, the pad profile,
 * positioning and the grade wheel. Pages are opened in FragmentContainerActivity by a content key
 * or a fragment class. A change is read back from the server's users record 1001, its request log
 * or LoginRespUtil's cached user. organisationLetsEdit loads organisation settings with a bit mask
 * of editable fields. stop() clears those settings and the pad flag so that no test inherits
 * another's.
 */
package com.briretix.student.lib.mine

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import cn.briretix.yxt.base.global.FragmentContainerActivity
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.briretix.student.lib.login.SliderValidationActivity
import com.briretix.student.lib.mine.info.others.ModifyUserInfoActivity
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import stubserver.StubServer
import testsupport.idleUntil
import testsupport.tap
import com.briretix.student.lib.loadOrganisationSettings
import testsupport.tapScrolledTo

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val server: StubServer = MainScreenServer.start("stu1001")
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        // Organisation settings are held by OrgSettingUtil's shared instance, so they are cleared
        // here, not left for the next test.
        OrgSettingUtil.instance.setOrgSettingResp(null)
        cn.briretix.yxt.util.system.DeviceUtil.setIsPad(app, false)
        server.stop()
    }

    /**
     * Reads the server's record again on each call, so waits see changes as they land.
     */
    private fun user() = server.state().find("users", "myid", 1001)

    /** The profile as the mine page's head row opens it (key user_info). */
    private fun openProfile(): FragmentContainerActivity {
        val intent = Intent(app, FragmentContainerActivity::class.java)
            .putExtra("fragment_content", "user_info")
            .putExtra("no_title_bar", true)
        return Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
    }

    /** The fields the organisation lets its students edit; its settings as the app fetches them at login. */
    private fun organisationLetsEdit(options: Int) {
        // The options are a bit mask; for example, 1 shl 8 gives 256.
        loadOrganisationSettings(server) { addProperty("studentInfoEditOptions", options) }
    }

    /**
     * Only bit 8 is set, so every other field stays locked.
     */
    private fun organisationLetsEditTheNickname() = organisationLetsEdit(1 shl 8)

    @Test
    fun theProfileShowsTheServersUserAndItsNicknameRowSavesANewNickname() {
        organisationLetsEditTheNickname()
        val profile = openProfile()
        // Waits until the server's user has loaded and its name is shown.
        idleUntil { profile.findViewById<TextView>(R.id.name_tv).text.toString() == "张小明" }
        tap(profile.findViewById<android.view.View>(R.id.rl_user_nickname))
        // The nickname row starts a new activity rather than opening the editor in place; the test
        // checks its content key, then builds the editor from that intent.
        val next = shadowOf(app).nextStartedActivity
        assertEquals("modify_user_info", next.getStringExtra("fragment_content"))
        val edit = Robolectric.buildActivity(FragmentContainerActivity::class.java, next).setup().get()
        edit.findViewById<EditText>(R.id.info_et).setText("小明同学")
        tap(edit.findViewById<TextView>(R.id.save))
        idleUntil { user().get("nickName").asString == "小明同学" }
        // Saving also closes the editor once the server has accepted the change.
        idleUntil { edit.isFinishing }
    }

    @Test
    fun aFieldTheOrganisationLocksOpensNoEditor() {
        organisationLetsEditTheNickname()
        val profile = openProfile()
        // Only the nickname bit is set, so the name row is locked.
        tap(profile.findViewById<android.view.View>(R.id.rl_user_name))
        // Tapped with no wait; null shows that no activity was started.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun thePhonePageBindsANewNumberAfterTheSliderAndTheSmsCode() {
        val page = phonePageWithTheSmsCodeFor13900000011()
        tap(page.findViewById<TextView>(R.id.save))
        idleUntil { user().get("mobile").asString == "13900000011" }
        // The new number must reach both the server and LoginRespUtil's cached user.
        idleUntil { LoginRespUtil.getUser()!!.mobile == "13900000011" }
    }

    @Test
    fun thePhonePageKeepsTheBoundNumberWhenTheFieldIsClearedWhileItBinds() {
        val page = phonePageWithTheSmsCodeFor13900000011()
        tap(page.findViewById<TextView>(R.id.save))
        // The field is emptied right after save, while the binding is still under way.
        page.findViewById<EditText>(R.id.phone_et).setText("")
        idleUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true } // the success tip
        // The cached user keeps the number as it was when save was tapped, not the emptied field.
        assertEquals("13900000011", LoginRespUtil.getUser()!!.mobile)
    }

    /** The phone page, its number 13900000011 and the SMS code sent to it entered (after the slider). */
    private fun phonePageWithTheSmsCodeFor13900000011(): FragmentContainerActivity {
        // The phone row of the profile opens this key when the number may be changed.
        val intent = Intent(app, FragmentContainerActivity::class.java)
            .putExtra("fragment_content", "verify_home")
            .putExtra("no_title_bar", true)
        val page = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        page.findViewById<EditText>(R.id.phone_et).setText("13900000011")
        tap(page.findViewById<TextView>(R.id.security_code_tv))
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // The assignment sits inside the wait, so the started intent is kept once it appears.
        idleUntil { started = shadowOf(page).nextStartedActivityForResult; started != null }
        val slider = Robolectric.buildActivity(SliderValidationActivity::class.java, started!!.intent).setup().get()
        // Fetches a captcha id from the stub server through the app's Retrofit service, blocking
        // until the first answer arrives.
        val captchaId = RetrofitHelper.getService().getCapaChaId().blockingFirst().captchaId
        // Gives the slider a validation result for that id, as if the check had been completed.
        slider.getData("{\"captchaId\":\"$captchaId\",\"validate\":\"track-0:1,260:2\"}")
        idleUntil { shadowOf(slider).resultIntent != null }
        // Returns the slider's result to the page, as the system does for an activity started for
        // a result.
        shadowOf(page).receiveResult(started!!.intent, shadowOf(slider).resultCode, shadowOf(slider).resultIntent)
        // The SMS code is taken from the server's state once it has been issued for the number.
        idleUntil { server.state().lastSmsCode("13900000011") != null }
        page.findViewById<EditText>(R.id.security_code_et).setText(server.state().lastSmsCode("13900000011"))
        return page
    }

    @Test
    fun theEmailPageSavesAValidAddressAndRefusesAMalformedOne() {
        val intent = Intent(app, FragmentContainerActivity::class.java)
            .putExtra("fragment_content_class", "com.briretix.student.lib.mine.info.email.ModifyEmailFragment")
        val page = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        val email = page.findViewById<EditText>(R.id.email)
        // The field starts with the server's stored address.
        assertEquals("xiaoming@example.com", email.text.toString())
        email.setText("not-an-address")
        tap(page.findViewById<android.view.View>(R.id.save))
        // the toast dialog about the address goes by itself
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        email.setText("ming@example.org")
        tap(page.findViewById<android.view.View>(R.id.save))
        idleUntil { user().get("email").asString == "ming@example.org" }
        // Exactly one updateInfo request was sent, so the malformed address never reached the
        // server.
        assertEquals(1, server.requests().count { it.path.endsWith("updateInfo") })
    }

    @Test
    fun theNameFormSavesTheNewNameAndCloses() {
        // Built without an intent; the form needs no extras to save a name.
        val form = Robolectric.buildActivity(ModifyUserInfoActivity::class.java).setup().get()
        form.findViewById<EditText>(R.id.name_text).setText("张明")
        tap(form.findViewById<TextView>(R.id.confirm_text))
        idleUntil { user().get("name").asString == "张明" }
        idleUntil { form.isFinishing }
        // LoginRespUtil's cached name is updated as well as the server's record.
        assertEquals("张明", LoginRespUtil.getName())
    }

    @Test
    fun thePadProfileSendsOnlyTheChangedFieldsTheOrganisationLetsEdit() {
        // The mask is 16 or 256, which gives 272.
        organisationLetsEdit((1 shl 4) or (1 shl 8)) // school and nickname
        val page = padMineAfterTapOn(R.id.rlInfo)
        val school = page.findViewById<EditText>(R.id.etSchool)
        idleUntil { school.text.toString() == "示例实验学校" }
        tap(page.findViewById<TextView>(R.id.tvEdit))
        school.setText("第二中学")
        // Name is not in the mask, so this edit must not be sent.
        page.findViewById<EditText>(R.id.etName).setText("改不了")
        // Real time, not looper time, because the wait is measured against the clock.
        Thread.sleep(1600) // the edit button takes one tap in 1.5 s
        tap(page.findViewById<TextView>(R.id.tvEdit))
        idleUntil { user().get("school").asString == "第二中学" }
        val sent = server.requests().last { it.path.endsWith("updateInfo") }.body
        // The body must not contain the text name" anywhere; the match is case-sensitive, so a
        // nickName key would not count.
        assertEquals(false, sent.contains("name\""))
        assertEquals("张小明", user().get("name").asString)
    }

    @Test
    fun thePositioningSavesTheAreaAndHomeAddressOfWhereTheDeviceIs() {
        // The mask is 2 or 1, which gives 3.
        organisationLetsEdit((1 shl 1) or (1 shl 0)) // area and home address
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(android.location.LocationManager::class.java))
        locations.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        // A fixed GPS location with its time set to now is what the positioning reads.
        locations.setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER,
            android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply {
                latitude = 39.9930
                longitude = 116.3470
                time = System.currentTimeMillis()
            })
        val profile = openProfile()
        // Scrolls the row into view before tapping it.
        tapScrolledTo(profile.findViewById<android.view.View>(R.id.tv_positioning))
        // The area goes into the record's state field and the street address into its city field.
        idleUntil { user().get("state")?.asString == "北京市海淀区" }
        assertEquals("学院路12号北门实验中学", user().get("city").asString)
    }

    @Test
    fun theGradeWheelSavesTheChosenGrade() {
        organisationLetsEdit(1 shl 5) // grade
        // Clears the cached nickname, so nickname_tv can show 小明 only after the server's base info
        // has been applied.
        LoginRespUtil.getUser()!!.nickName = ""
        val profile = openProfile()
        val wheel = profile.findViewById<cn.briretix.yxt.commonui.widget.wheelpicker.WheelPicker>(R.id.wheel_picker)
        // the server's base info (with its grade) is applied before the wheel is used: a later
        // answer would put its older grade back
        idleUntil { wheel.data?.size == 3 && profile.findViewById<TextView>(R.id.nickname_tv).text.toString() == "小明" }
        tap(profile.findViewById<android.view.View>(R.id.rl_user_grade))
        // Position 1 is saved as 初二;8, as the wait below checks.
        wheel.setSelectedItemPosition(1)
        tap(profile.findViewById<android.view.View>(R.id.sure))
        idleUntil { user().get("profile").asString == "初二;8" }
        idleUntil { profile.findViewById<TextView>(R.id.grade_tv).text.toString() == "初二" }
    }
}
