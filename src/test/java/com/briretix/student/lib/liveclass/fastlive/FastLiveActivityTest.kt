/*
 * The fast-live viewer as the live section opens it, against the backend stand-in: the stream and
 * the watch reports, the chat over the room's WebSocket, a teacher's live-connect invitation, and
 * the class's sign-in and quiz.
 */
package com.briretix.student.lib.liveclass.fastlive

import android.content.Intent
import android.os.Bundle
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.os.Parcel
import android.provider.MediaStore
import android.util.Size
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.activity.ThirdPartyPageActivity
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.base.liveclass.fastlive.util.EnterFastLiveManager
import cn.briretix.yxt.fastlive.bean.LiveConnectStatus
import cn.briretix.yxt.live.live.phone.student.LiveClassListFragment
import com.briretix.plasoliveclassandroidsdk.newupime.FlutterUpimeActivity
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.app.MainActivity
import com.briretix.student.lib.liveclass.fastlive.adapter.InteractionMessageAdapter
import com.briretix.student.lib.liveclass.fastlive.fragment.InteractionFragment
import com.briretix.student.lib.liveclass.fastlive.view.FastLivePagesView
import com.briretix.student.lib.liveclass.fastlive.view.LiveConnectDialog
import com.briretix.student.lib.liveclass.fastlive.view.LiveConnectSettingDialog
import com.briretix.student.lib.liveclass.fastlive.view.player.PlayerView
import com.briretix.student.lib.view.CustomMaskSlidingView
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.StreamConfigurationMapBuilder
import stubserver.StubServer
import testsupport.idleUntil
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class FastLiveActivityTest {

    /**
     * Nullable fields let teardown release whatever a test created, in any combination.
     */
    private var server: StubServer? = null
    private var teacher: WebSocket? = null
    private var classmate: WebSocket? = null
    private var viewer: ActivityController<FastLiveActivity>? = null
    /** What the teacher's socket receives. */
    private val teacherGets = CopyOnWriteArrayList<String>()

    /**
     * The trust store points at the stub server's PKCS12 file before any connection, so its TLS
     * certificate is accepted for the room's socket.
     */
    @Before
    fun trustTheStandIn() {
        System.setProperty("javax.net.ssl.trustStore", "stubs/server/fastlive-tls.p12")
        System.setProperty("javax.net.ssl.trustStorePassword", "stubserver")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }

    @After
    fun stop() {
        // Leaving the screen releases the room's socket, as the program does.
        viewer?.pause()?.stop()?.destroy()
        // Sockets are cancelled before the server stops, and the trust-store properties are
        // cleared so later tests use the defaults.
        teacher?.cancel()
        classmate?.cancel()
        server?.stop()
        listOf("javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType").forEach(System::clearProperty)
    }

    @Test
    fun studentWatchesTheClassEnteredFromTheLiveSection() {
        // By default the student enters class 9002 through the live section's list.
        val viewer = enter()
        val model = viewer.viewModel()
        // Waits for both the playing status and the loaded live info.
        idleUntil { model.liveStatusLiveData.value == LiveStatus.PLAYING && model.liveInfoLiveData.value?.liveInfo != null }
        assertEquals("数轴 直播课", model.liveInfoLiveData.value!!.liveInfo!!.title)
        // The stream plays: no cover over it.
        assertEquals(View.GONE, viewer.findViewById<PlayerView>(R.id.player_view).cover.visibility)
        // Prepared: the first watch report and the viewer's info.
        idleUntil { server!!.state().list("watchReports").size() == 2 }
    }

    @Test
    fun aClassNotBegunShowsItsTimeThenPlaysOnceItsStreamComes() {
        // Starts the server directly instead of through enter(), which would put the class's start
        // in the past.
        server = MainScreenServer.start("stu1001")
        val live = server!!.state().find("liveClasses", "id", 9002)
        // The class starts a minute from now.
        live.addProperty("startTime", System.currentTimeMillis() + 60_000)
        EnterFastLiveManager.toFastLiveActivity(RuntimeEnvironment.getApplication(), "stubapp", "9002", "1")
        viewer = Robolectric.buildActivity(FastLiveActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        val player = viewer!!.get().findViewById<PlayerView>(R.id.player_view)
        // The cover's text must begin with "直播未开始" and run past that prefix and a newline, so the
        // start time follows it.
        idleUntil { player.coverText.text.startsWith("直播未开始") && player.coverText.text.length > "直播未开始\n".length }
        // The address is asked for again every 15 seconds, until the class has begun.
        live.addProperty("startTime", System.currentTimeMillis() - 1_000)
        // Moving the main looper on 15 seconds triggers the next address request, which now finds
        // the class begun.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        idleUntil { viewer!!.get().viewModel().liveStatusLiveData.value == LiveStatus.PLAYING }
        // Once playing, the cover is hidden.
        assertEquals(View.GONE, player.cover.visibility)
    }

    @Test
    fun aChatLineGoesThroughTheRoomAndIsTakenBack() {
        val viewer = enter()
        val chat = chatOf(viewer)
        // The teacher's socket joins the room as its second member.
        teacher = teacherSocket(server!!, listener())
        // An online count of 2 shows both are in the room before anything is said.
        idleUntil { viewer.viewModel().onlineCountLiveData.value == 2 }
        chat.getFragmentInteractionBinding().etInput.setText("老师好")
        tap(chat.getFragmentInteractionBinding().tvSend)
        val lines = chat.getFragmentInteractionBinding().rvMessage.adapter as InteractionMessageAdapter
        // Waits until the sent line shows and also carries a message id.
        idleUntil { lines.data.any { it.model.messageContent == "老师好" && it.model.messageId != null } }
        // The teacher receives the line as an m[1, frame.
        idleUntil { teacherGets.any { it.startsWith("m[1,") && it.contains("老师好") } }
        // The input box is emptied after sending.
        assertEquals("", chat.getFragmentInteractionBinding().etInput.text.toString())
        // The sender takes it back: a notice stands in its place, for everyone.
        chat.getInteractionViewModel().recall(lines.data.last())
        // The recalled line's text leaves the list, and the teacher receives an m[3, frame.
        idleUntil { lines.data.none { it.model.messageContent == "老师好" } }
        idleUntil { teacherGets.any { it.startsWith("m[3,") } }
    }

    /** The chat so far comes as one burst on entering, and lines said back to back come together: each shows, in order. */
    @Test
    fun theChatSoFarAndLinesSaidTogetherAllShow() {
        // The server starts and the teacher connects before the student enters, so the first three
        // lines are already history.
        server = MainScreenServer.start("stu1001")
        teacher = teacherSocket(server!!, listener())
        val said = listOf("一", "二", "三", "四", "五")
        // Each line goes as an m[1, frame with message type 0.
        fun say(line: String) = teacher!!.send("""m[1,{"messageType":0,"messageContent":"$line"}]""")
        said.take(3).forEach(::say)
        // The teacher's own socket has received all three, so they are in the room before the
        // student enters.
        idleUntil { teacherGets.count { it.startsWith("m[1,") } == 3 }
        val lines = chatOf(enter()).getFragmentInteractionBinding().rvMessage.adapter as InteractionMessageAdapter
        // Keeps only the said lines, dropping notices and other rows, in list order.
        fun shown() = lines.data.map { it.model.messageContent }.filter { it in said }
        idleUntil { "三" in shown() }
        assertEquals(said.take(3), shown())
        // The last two are sent back to back, with no wait between them.
        said.drop(3).forEach(::say)
        idleUntil { "五" in shown() }
        assertEquals(said, shown())
    }

    @Test
    fun aTeachersInvitationToConnectStaysWhileAClassmateComesInAndConnectsAndIsRefused() {
        // Leaves the invitation's dialog showing.
        invitedToConnect()
        val viewer = viewer!!.get()
        val statuses = CopyOnWriteArrayList<LiveConnectStatus>()
        // Records every live-connect status the student passes through.
        viewer.viewModel().liveConnectStatusLiveData.observeForever { statuses.add(it.status) }
        // A classmate comes in: the room's new member list (c3004) still has the student invited.
        val classmateGets = CopyOnWriteArrayList<String>()
        // The classmate joins on its own socket as stu1002, with its own list of received frames.
        classmate = teacherSocket(server!!, listener(classmateGets), loginName = "stu1002")
        // The member list reaches three: the student, the teacher and the classmate.
        idleUntil { viewer.viewModel().cCmdHandler!!.c3004CmdLiveData.value!!.liveUsers.size == 3 }
        // The classmate asks the teacher to connect and is accepted (c60 to those two only): the student stays invited.
        classmate!!.send("""c[60,{"connectType":2,"from":"stu1002","to":"tea2001"}]""")
        // The teacher receives the classmate's request, connect type 2.
        idleUntil { teacherGets.any { it.startsWith("c[60,") && it.contains("\"connectType\":2") } }
        // The teacher accepts with connect type 3 to stu1002.
        teacher!!.send("""c[60,{"connectType":3,"from":"tea2001","to":"stu1002"}]""")
        idleUntil { classmateGets.any { it.startsWith("c[60,") && it.contains("\"connectType\":3") } }
        // The student's member list shows the classmate as connecting.
        idleUntil { viewer.viewModel().cCmdHandler!!.c3004CmdLiveData.value!!.liveUsers.any { it.userId == "stu1002" && it.liveConnectStatus == LiveConnectStatus.CONNECTING } }
        // INVITING is the only status the student ever had, so the classmate's exchange left the
        // invitation alone.
        assertEquals(setOf(LiveConnectStatus.INVITING), statuses.toSet())
        val dialog = viewer.supportFragmentManager.findFragmentByTag(LiveConnectDialog.TAG) as DialogFragment?
        assertTrue(dialog?.dialog?.isShowing == true)
        // The invitation reads as one: its title and both buttons.
        assertEquals(listOf("老师邀请你连麦", "拒绝", "接受"), listOf(R.id.tvTitle, R.id.tvRefuse, R.id.tvAgree)
            .map { dialog!!.requireView().findViewById<TextView>(it).text.toString() })
        // Refusing sends connect type 4 to the teacher.
        tap(dialog!!.requireView().findViewById<View>(R.id.tvRefuse))
        idleUntil { teacherGets.any { it.startsWith("c[60,") && it.contains("\"connectType\":4") } }
    }

    /** The invitation runs out while the app is in the background: it has gone when the student comes back. */
    @Test
    fun anInvitationThatRunsOutInTheBackgroundHasGoneOnReturn() {
        invitedToConnect()
        viewer!!.pause().stop()
        // 31 seconds pass on the main looper while the screen is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        viewer!!.restart().resume()
        assertEquals(null, viewer!!.get().supportFragmentManager.findFragmentByTag(LiveConnectDialog.TAG))
    }

    /** The system ends the app while the invitation shows, keeping the screen's saved state, and restores it: the video invitation shows again. */
    @Test
    fun anInvitationShownWhenTheAppIsEndedShowsAgainOnRestore() {
        invitedToConnect()
        val saved = Bundle()
        // State is saved after stop and before destroy, as the system does.
        viewer!!.pause().stop().saveInstanceState(saved).destroy()
        // The saved bundle goes through a Parcel and back, so only what survives parceling is
        // restored.
        val parcel = Parcel.obtain()
        saved.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val restored = Bundle.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        // A new viewer with the same intent is set up from the restored state.
        viewer = Robolectric.buildActivity(FastLiveActivity::class.java, viewer!!.intent).setup(restored)
        val dialog = idleFor { viewer!!.get().supportFragmentManager.findFragmentByTag(LiveConnectDialog.TAG) as DialogFragment? }
        // The preview area shows, so the restored dialog is the video invitation.
        assertEquals(View.VISIBLE, dialog.requireView().findViewById<View>(R.id.rlPreviewArea).visibility)
    }

    /**
     * The class is a video one: the invitation shows the front camera's preview, and a student who picks the rear
     * camera and accepts goes onto the board (the live-connect class) once, with that camera on, while the teacher's
     * members list the student as connecting; leaving the board (board event 33) brings the room back.
     */
    @Test
    fun aStudentConnectedByVideoGoesOnTheBoardWithTheCameraAndBackToTheRoom() {
        val app = RuntimeEnvironment.getApplication()
        // Camera permission is granted before the invitation tries to open the camera.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        // The device's front and rear cameras, as the camera service describes them.
        mapOf("1" to CameraCharacteristics.LENS_FACING_FRONT, "0" to CameraCharacteristics.LENS_FACING_BACK).forEach { (id, facing) ->
            val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
            // Each camera gets its facing, limited hardware level, backward-compatible capability,
            // sensor orientation 270, and output sizes 320×240 and 640×480.
            shadowOf(camera).apply {
                set(CameraCharacteristics.LENS_FACING, facing)
                set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
                set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
                set(CameraCharacteristics.SENSOR_ORIENTATION, 270)
                set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder().addOutputSize(Size(320, 240)).addOutputSize(Size(640, 480)).build())
            }
            // Registers the camera with the camera service under its id: "1" front, "0" rear.
            shadowOf(app.getSystemService(CameraManager::class.java)).addCamera(id, camera)
        }
        val dialog = invitedToConnect()
        val preview = dialog.requireView().findViewById<PreviewView>(R.id.pvCameraPreview)
        // The camera is bound to the preview: its surface request gives the preview its view.
        idleUntil { preview.isShown && preview.childCount > 0 }
        // Switches to the rear camera, then accepts.
        tap(dialog.requireView().findViewById<View>(R.id.ivSwitchCamera))
        tap(dialog.requireView().findViewById<View>(R.id.tvAgree))
        // Each poll takes the next started intent, so intents for other screens are skipped until
        // the board's intent comes.
        val board = idleFor { shadowOf(app).nextStartedActivity?.takeIf { it.component!!.className == FlutterUpimeActivity::class.java.name } }
        // The board's config asks for live connect, camera on, and the rear camera.
        val config = cn.briretix.Globals.upimeConfig as cn.briretix.upime.ClassConfig
        assertTrue(config.liveConnect && config.shouldOpenCamera && config.enableRearCamera)
        // The teacher's member list frame (c[3004,) shows the student as a listener with status
        // CONNECTING.
        idleUntil { teacherGets.any { it.startsWith("c[3004,") && it.contains("""{"userId":"stu1001","role":"listener","liveConnectStatus":"CONNECTING"""") } }
        // A chat line the teacher says after: the student has taken whatever the room sent before it.
        teacher!!.send("""m[1,{"messageType":0,"messageContent":"上台"}]""")
        val lines = chatOf(viewer!!.get()).getFragmentInteractionBinding().rvMessage.adapter as InteractionMessageAdapter
        idleUntil { lines.data.any { it.model.messageContent == "上台" } }
        // The board was started once: one class entered, one meeting asked for.
        assertEquals(1, ShadowLog.getLogsForTag("FastLiveViewModel").count { it.msg.startsWith("enterClass:") })
        // The stub server saw exactly one getMeetingQuery request.
        assertEquals(1, server!!.requests().count { it.path.endsWith("/getMeetingQuery") })
        val classroom = Robolectric.buildActivity(FlutterUpimeActivity::class.java, board).setup()
        // Finds the Dart executor of the engine cached under the module's name.
        val dart = io.flutter.embedding.engine.FlutterEngineCache.getInstance().get(cn.briretix.bridge.FlutterModule.ENGINE_NAME)!!.dartExecutor
        // Acts as the Dart side calling upimeMethod "ctrl" with the message [3000, 33].
        dart.invokeFromDart("upimeMethod", "ctrl", mapOf("message" to listOf(3000, 33)), null)
        val room = idleFor { shadowOf(app).nextStartedActivity }
        // The room screen is started again and the board finishes.
        assertEquals(FastLiveActivity::class.java.name, room.component!!.className)
        assertTrue(classroom.get().isFinishing)
        // The board is not kept for teardown, so it is destroyed here.
        classroom.destroy()
    }

    @Test
    fun studentAppliesToConnectWhileTheRoomAllowsIt() {
        val viewer = enter()
        teacher = teacherSocket(server!!, listener())
        // Applying needs the teacher's id known, applying allowed, and the connect button shown.
        idleUntil { viewer.viewModel().teacherId == "tea2001" && viewer.viewModel().isCanApplyForConnect && viewer.viewModel().isShowConnectBtnLiveData.value == true }
        // The tab strip is the pages view's first child.
        val tabs = viewer.findViewById<FastLivePagesView>(R.id.fv_pages).getChildAt(0) as android.view.ViewGroup
        // Taps the only text equal to the apply-connect label.
        tap(texts(tabs).single { it.text == viewer.getString(R.string.fast_live_apply_connect) })
        val dialog = idleFor { viewer.supportFragmentManager.findFragmentByTag(LiveConnectDialog.TAG) as DialogFragment? }
        tap(dialog.requireView().findViewById<View>(R.id.tvAgree))
        // The request goes to tea2001 with connect type 2, and the student's status becomes
        // REQUESTING.
        idleUntil { teacherGets.any { it.startsWith("c[60,") && it.contains("\"connectType\":2") && it.contains("\"to\":\"tea2001\"") } }
        idleUntil { viewer.viewModel().liveConnectStatusLiveData.value?.status == LiveConnectStatus.REQUESTING }
    }

    @Test
    fun studentSignsInAndAnswersTheQuiz() {
        val viewer = enter()
        idleUntil { viewer.viewModel().liveStatusLiveData.value == LiveStatus.PLAYING }
        teacher = teacherSocket(server!!, listener())
        idleUntil { viewer.viewModel().onlineCountLiveData.value == 2 }
        val mask = viewer.findViewById<CustomMaskSlidingView>(R.id.custom_mask_sliding_view)
        // A c3010 frame with a 60-second timer starts the sign-in.
        teacher!!.send("""c[3010,{"timer":60,"offline":false}]""")
        val signIn = idleFor { mask.getSlidingView(CustomMaskSlidingView.TAG_SIGN_IN) }
        tap(texts(signIn).first { it.text == viewer.getString(R.string.fast_live_action_sign_in) })
        // The sign-in reaches the teacher as a c[3012, frame naming stu1001, and the card then
        // shows its done text.
        idleUntil { teacherGets.any { it.startsWith("c[3012,") && it.contains("stu1001") } }
        idleUntil { texts(signIn).any { it.text == viewer.getString(R.string.fast_live_sign_in_done) } }

        // A quiz with two choices, A and B, and a 60-second timer.
        teacher!!.send("""c[3020,{"cmd":{"id":1,"sequence":1,"type":1},"timer":60,"choices":[{"key":"A","content":"1"},{"key":"B","content":"2"}]}]""")
        val quiz = idleFor { mask.getSlidingView(CustomMaskSlidingView.TAG_CLASS_QUIZ) }
        // The quiz view holds a single RadioGroup; its second button, choice B, is checked.
        val choices = all(quiz).filterIsInstance<RadioGroup>().single()
        (choices.getChildAt(1) as RadioButton).isChecked = true
        tap(texts(quiz).first { it.text == viewer.getString(R.string.fast_live_quiz_submit) })
        // The teacher's next c[3020, frame counts one answer.
        idleUntil { teacherGets.any { it.startsWith("c[3020,") && it.contains("\"answerCount\":1") } }
    }

    @Test
    fun teacherStartsASignInFromTheChatActions() {
        // A teacher login takes enter()'s direct path, not the live section's list.
        val viewer = enter("tea2001")
        val chat = chatOf(viewer)
        // A count of 1 means the teacher is alone in the room.
        idleUntil { viewer.viewModel().onlineCountLiveData.value == 1 }
        // The chat's more button opens its actions; the third is the sign-in.
        tap(chat.getFragmentInteractionBinding().ivMore)
        val actions = chat.getFragmentInteractionBinding().bavTools
        // Position 2 in the action list is the third action, the sign-in.
        tap(idleFor { actions.findViewHolderForAdapterPosition(2) }.itemView)
        val card = idleFor { viewer.findViewById<CustomMaskSlidingView>(R.id.custom_mask_sliding_view).getSlidingView(CustomMaskSlidingView.TAG_SIGN_IN_INITIATE) }
        tap(card.findViewById<View>(R.id.initiated_submit))
        val title = card.findViewById<TextView>(R.id.initiated_title)
        // After submitting, the card's title starts with "签到中".
        idleUntil { title.text.startsWith("签到中") }
    }

    @Test
    fun anEndedClassOffersItsRecordingAndJumpsToIt() {
        // Class 9001 is entered through the direct path; enter() still moves 9002's start, not
        // 9001's.
        val viewer = enter("stu1001", "9001")
        idleUntil { viewer.viewModel().liveStatusLiveData.value == LiveStatus.END }
        val player = viewer.findViewById<PlayerView>(R.id.player_view)
        // The cover shows the ended text.
        assertEquals(viewer.getString(R.string.fast_live_ended), player.coverText.text.toString())
        // The recording is asked for three seconds later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The replay button shows once the recording has been fetched.
        idleUntil { player.replayButton.visibility == View.VISIBLE }
        tap(player.replayButton)
        val replay = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ThirdPartyPageActivity::class.java.name, replay.component!!.className)
        // The stub server records a browse of recording rec801.
        idleUntil { server!!.state().find("browses", "fileId", "rec801") != null }
        // 最近浏览 names the recording.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.selectSection(MainActivity.SECTION_MINE)
        tap(main.findViewById(R.id.rl_recent_browse))
        val page = Robolectric.buildActivity(FragmentContainerActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recycleView_collection)
        // The recent-browse list holds the single recording.
        idleUntil { list.childCount == 1 }
        assertEquals("有理数 直播课回放", list.getChildAt(0).findViewById<TextView>(R.id.tv_browse_name).text.toString())
    }

    @Test
    fun teacherTurnsLiveConnectOffFromMore() {
        val viewer = enter("tea2001")
        val model = viewer.viewModel()
        // Waits until playing and the live-connect type is known.
        idleUntil { model.liveStatusLiveData.value == LiveStatus.PLAYING && model.liveConnectType != null }
        val tabs = viewer.findViewById<FastLivePagesView>(R.id.fv_pages).getChildAt(0) as android.view.ViewGroup
        // The members read light on the dark page.
        tap(texts(tabs).single { it.text == viewer.getString(R.string.fast_live_tab_members) })
        // The members text is the only shown TextView whose parent is a ScrollView.
        val members = texts(viewer.findViewById(R.id.fv_pages)).single { it.isShown && it.parent is android.widget.ScrollView }
        idleUntil { members.text.isNotEmpty() }
        // A luminance above 0.5 means the text color is light.
        assertTrue(android.graphics.Color.luminance(members.currentTextColor) > 0.5f)
        // The tab strip's single ImageView is the more button.
        val more = all(tabs).filterIsInstance<android.widget.ImageView>().single()
        assertEquals(View.VISIBLE, more.visibility)
        tap(more)
        val dialog = idleFor { viewer.supportFragmentManager.findFragmentByTag(LiveConnectSettingDialog.TAG) as DialogFragment? }
        // Toggles the live-connect row, then saves.
        tap(dialog.requireView().findViewById<View>(R.id.llLiveConnect))
        tap(dialog.requireView().findViewById<View>(R.id.tvSave))
        // The room answers everyone with its options (c25): live connect is off.
        idleUntil { !model.isAllowLiveConnect }
    }

    @Test
    fun inLandscapeTheChatIsBesideThePlayerAndSpeaksThroughItsPopup() {
        val viewer = enter()
        idleUntil { viewer.viewModel().liveConnectType != null }
        // Adds the landscape qualifier, then gives the screen its new configuration directly.
        RuntimeEnvironment.setQualifiers("+land")
        viewer.onConfigurationChanged(viewer.resources.configuration)
        // In landscape the chat has its own container beside the player.
        assertEquals(View.VISIBLE, viewer.findViewById<View>(R.id.container_chat).visibility)
        val chat = viewer.supportFragmentManager.findFragmentById(R.id.container_chat) as InteractionFragment
        // Tapping the input opens a popup with its own input and send button, where the line is
        // typed.
        tap(chat.getFragmentInteractionBinding().etInput)
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        popup.findViewById<TextView>(R.id.et_input).text = "横屏发言"
        tap(popup.findViewById<View>(R.id.tv_send))
        val lines = chat.getFragmentInteractionBinding().rvMessage.adapter as InteractionMessageAdapter
        idleUntil { lines.data.any { it.model.messageContent == "横屏发言" } }
    }

    @Test
    fun theControlBarTakesAScreenshotIntoThePictures() {
        val viewer = enter()
        idleUntil { viewer.viewModel().liveStatusLiveData.value == LiveStatus.PLAYING }
        tap(viewer.findViewById<PlayerView>(R.id.player_view).controlView.screenShotButton)
        // The shadow content resolver records each insert; the test waits for one into the
        // external images.
        idleUntil { shadowOf(viewer.contentResolver).insertStatements.any { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI } }
        val saved = shadowOf(viewer.contentResolver).insertStatements.last().contentValues
        // The last insert's display name starts with "screenshot_".
        assertTrue(saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("screenshot_"))
    }

    @Test
    fun theControlBarPutsTheClassInASmallWindow() {
        val viewer = enter()
        idleUntil { viewer.viewModel().liveStatusLiveData.value == LiveStatus.PLAYING }
        tap(viewer.findViewById<PlayerView>(R.id.player_view).controlView.pipButton)
        // The pip button puts the screen into picture-in-picture mode.
        assertTrue(viewer.isInPictureInPictureMode)
    }

    /** The live section's class going on now, entered as the student's phone list enters it. */
    private fun enter(loginName: String = "stu1001", meetingId: String = "9002"): FastLiveActivity {
        // Keeps a server the test already started and seeded, else starts one signed in as
        // loginName.
        server = server ?: MainScreenServer.start(loginName)
        val live = server!!.state().find("liveClasses", "id", 9002)
        // Class 9002 started a minute ago with task type 2, whatever meetingId is.
        live.addProperty("startTime", System.currentTimeMillis() - 60_000)
        live.addProperty("taskType", 2)
        // Only the default student entering 9002 goes through the live section's list; every other
        // case starts the viewer through the manager directly.
        val intent = if (meetingId == "9002" && loginName == "stu1001") {
            val section = Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity::class.java)
                .putExtra("fragment_content", "fragment_my_liveclass")
            val activity = Robolectric.buildActivity(FragmentContainerActivity::class.java, section).setup().get()
            // The section shows exactly one LiveClassListFragment.
            val list = activity.supportFragmentManager.fragments.filterIsInstance<LiveClassListFragment>().single()
            idleUntil { list.adapter.itemCount > 0 }
            // Taps the list's first row once it is laid out.
            tap(idleFor { (list.view as RecyclerView).getChildAt(0) })
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        } else {
            EnterFastLiveManager.toFastLiveActivity(RuntimeEnvironment.getApplication(), "stubapp", meetingId, "1")
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        }
        // Kept in the field so teardown releases it.
        viewer = Robolectric.buildActivity(FastLiveActivity::class.java, intent).setup()
        return viewer!!.get()
    }

    /**
     * Asked of the activity, the provider returns the view model the screen itself uses.
     */
    private fun FastLiveActivity.viewModel() = androidx.lifecycle.ViewModelProvider(this)[FastLiveViewModel::class.java]

    private fun chatOf(viewer: FastLiveActivity): InteractionFragment {
        // The pages view holds exactly one fragment, the chat.
        val chat = viewer.findViewById<FastLivePagesView>(R.id.fv_pages).fragmentList.single() as InteractionFragment
        // Waits for the chat's view to exist before the test uses its binding.
        idleUntil { chat.view != null }
        return chat
    }

    /** The student watching the class, invited by the teacher to connect (c60 type 1): the invitation's dialog. */
    private fun invitedToConnect(): DialogFragment {
        val viewer = enter()
        idleUntil { viewer.viewModel().liveStatusLiveData.value == LiveStatus.PLAYING }
        teacher = teacherSocket(server!!, listener())
        // Waits until the live-connect type is known and the teacher's socket has received
        // something from the room.
        idleUntil { viewer.viewModel().liveConnectType != null && teacherGets.isNotEmpty() }
        // The teacher invites the student with a c60 frame of connect type 1.
        teacher!!.send("""c[60,{"connectType":1,"from":"tea2001","to":"stu1001"}]""")
        val dialog = idleFor { viewer.supportFragmentManager.findFragmentByTag(LiveConnectDialog.TAG) as DialogFragment? }
        return dialog
    }

    /**
     * Collects every text frame the socket receives into the given list, the teacher's list unless
     * another is given.
     */
    private fun listener(gets: MutableList<String> = teacherGets) = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            gets.add(text)
        }
    }

    /**
     * Pre-order list of the view and all its descendants, the root first.
     */
    private fun all(view: View): List<View> =
        if (view is android.view.ViewGroup) listOf(view) + (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else listOf(view)

    private fun texts(view: View) = all(view).filterIsInstance<TextView>()

    /**
     * Polls until the finder returns non-null, and returns that last result.
     */
    private fun <T> idleFor(find: () -> T?): T {
        var found: T? = null
        idleUntil { find().also { found = it } != null }
        return found!!
    }
}
