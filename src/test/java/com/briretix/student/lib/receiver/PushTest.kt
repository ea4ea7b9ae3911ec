/*
 * Checks where push notifications lead. MessageActivity is launched with a push body as
 * UmengNotifyClickActivity.EXTRA_BODY and posts a notification, which is read back by id 6666666.
 * The saved intent behind its contentIntent shows the tap target.
 * NotificationClickReceiver.onReceive is then called directly with a type to see which screen it
 * opens. Each test starts the StubServer for stu1001; tearDown stops it and clears the pad flag
 * the first test sets.
 */
package com.briretix.student.lib.receiver

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.app.MainActivity
import com.briretix.student.lib.app.MessageActivity
import com.briretix.student.lib.app.SplashActivity
import com.briretix.student.lib.R
import com.briretix.student.lib.studycenter.StudyCenterActivity
import com.umeng.message.UmengNotifyClickActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PushTest {

    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.stop()
        DeviceUtil.setIsPad(RuntimeEnvironment.getApplication(), false)
    }

    /**
     * A push's notification hands its type to NotificationClickReceiver; a tapped homework
     * notification brings the pad student's main screen to the homework section.
     */
    @Test
    fun tappedNotificationOpensItsSection() {
        val app = RuntimeEnvironment.getApplication()
        // Set before MainActivity is built, so the device counts as a pad for both the main screen
        // and the notification.
        DeviceUtil.setIsPad(app, true)
        server = MainScreenServer.start("stu1001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(MainActivity.SECTION_HOME, main.currentSection)

        // The push's extra.type, here 14, must come back as EXTRA_NOTIFICATION_TYPE on the tap
        // intent.
        val push = Intent(app, MessageActivity::class.java)
            .putExtra(UmengNotifyClickActivity.EXTRA_BODY, """{"body":{"title":"通知","text":"教研活动开始了"},"extra":{"type":"14"}}""")
        Robolectric.buildActivity(MessageActivity::class.java, push).setup()
        // Runs the work MessageActivity posted to the main looper, so the notification exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).getNotification(6666666)
        // savedIntent is the intent wrapped by the notification's PendingIntent; on a pad it
        // targets NotificationClickReceiver.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(NotificationClickReceiver::class.java.name, tap.component!!.className)
        assertEquals("14", tap.getStringExtra(NotificationClickReceiver.EXTRA_NOTIFICATION_TYPE))

        // The receiver is fed type 9 on its own, not the 14 above. It starts MainActivity, and the
        // main screen built earlier moves to the homework section.
        NotificationClickReceiver().onReceive(app, Intent().putExtra(NotificationClickReceiver.EXTRA_NOTIFICATION_TYPE, "9"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(MainActivity.SECTION_HOMEWORK, main.currentSection)
    }

    /**
     * On a phone a live class push's notification brings up the launcher when tapped; the
     * receiver's live class route opens the live classes page in StudyCenterActivity.
     */
    @Test
    fun phoneTapsOpenTheLauncherAndTheLiveClassesPage() {
        val app = RuntimeEnvironment.getApplication()
        server = MainScreenServer.start("stu1001")
        val push = Intent(app, MessageActivity::class.java)
            .putExtra(UmengNotifyClickActivity.EXTRA_BODY, """{"body":{"title":"通知","text":"直播课就要开始了"},"extra":{"type":"7"}}""")
        Robolectric.buildActivity(MessageActivity::class.java, push).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // On a phone the same lookup yields SplashActivity as the tap target instead of the
        // receiver.
        val tap = shadowOf(shadowOf(manager).getNotification(6666666).contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)

        NotificationClickReceiver().onReceive(app, Intent().putExtra(NotificationClickReceiver.EXTRA_NOTIFICATION_TYPE, "7"))
        // The receiver only records its start, so the page is built from that intent. The fragment
        // in study_center_container is checked by class name, since its class is not imported
        // here.
        val page = Robolectric.buildActivity(StudyCenterActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertFalse(page.isFinishing)
        assertEquals("cn.briretix.yxt.live.live.phone.student.LiveClassListFragment",
            page.supportFragmentManager.findFragmentById(R.id.study_center_container)!!.javaClass.name)
    }
}
