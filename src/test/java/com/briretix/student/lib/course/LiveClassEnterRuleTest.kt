/*
 * A unit test of CourseLiveClassRespUtil.checkCanEnterByType for a student, using live classes
 * built relative to the current time. The user is cleared and the organisation setting is set
 * before any check, since both are global and decide which rule applies.
 */
package com.briretix.student.lib.course

import cn.briretix.yxt.http.api.response.OrgSettingResp
import cn.briretix.yxt.http.model.CourseLiveClassResp
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import com.briretix.student.lib.MainApplication
import com.briretix.student.lib.R
import com.briretix.student.lib.course.util.CourseLiveClassRespUtil
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveClassEnterRuleTest {

    /**
     * Builds a live class through Gson with start and end given as millisecond offsets from now;
     * negative offsets lie in the past.
     */
    private fun liveClass(startIn: Long, endIn: Long): CourseLiveClassResp {
        val now = System.currentTimeMillis()
        return Gson().fromJson("""{"id":7,"topic":"lesson","startTime":${now + startIn},"endTime":${now + endIn},"mediaType":8,"taskType":1}""",
            CourseLiveClassResp::class.java)
    }

    @Test
    fun aStudentEntersALiveClassOnlyWithinTheOrganisationsWindowAndNotAfterItEnded() {
        LoginRespUtil.setUserInfo(null) // an earlier test's teacher would take the teachers' rules
        // Early entry is enabled for students with a value of 900, which the tip below shows as
        // 15.
        OrgSettingUtil.instance.setOrgSettingResp(
            Gson().fromJson("""{"enterLiveclassEarly":{"enable":true,"student":900}}""", OrgSettingResp::class.java))

        // A class starting in 30 minutes lies outside the 15 shown, so entry is refused with that
        // tip.
        val early = CourseLiveClassRespUtil.checkCanEnterByType(liveClass(30 * 60_000L, 90 * 60_000L))
        assertFalse(early.canEnter)
        assertEquals(MainApplication.getApplication().getString(R.string.tip_join_class, "15"), early.errorMsg)

        // A class that started a minute ago and ends in an hour can be entered, through the web.
        val on = CourseLiveClassRespUtil.checkCanEnterByType(liveClass(-60_000L, 60 * 60_000L))
        assertTrue(on.canEnter)
        assertTrue(on.enterWeb)

        // A class that ended a minute ago refuses entry even though it already started.
        val ended = CourseLiveClassRespUtil.checkCanEnterByType(liveClass(-90 * 60_000L, -60_000L))
        assertFalse(ended.canEnter)
    }
}
