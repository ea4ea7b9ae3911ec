/*
 * Drives a teacher's message sending through the real screens under Robolectric and checks what
 * the StubServer records in its "messages" list. Each test starts the server for tea2001 and
 * builds the activities by hand. It then taps views through testsupport.tap and polls with
 * waitFor, which pumps the main looper until a condition holds. Tests set the org setting and the
 * pad flag, and tearDown puts both back and stops the server after every test, pass or fail. Only
 * the attachment test registers UntypedDocuments, to supply a content URI whose type is null.
 */
package com.briretix.student.lib.msg

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import android.widget.ImageView
import android.widget.TextView
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.http.api.response.OrgSettingResp
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.app.MainActivity
import com.briretix.student.lib.msg.list.MsgListAdapter
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SendMessageTest {

    /** A document provider whose file "notes" has a name and a size but no MIME type. */
    class UntypedDocuments : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores the URI, projection and selection and always returns one row with the display
         * name "notes" and a size of 5, which matches the five bytes the test registers as the
         * file's content.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf<Any>("notes", 5L)) }
        /**
         * Returning null here is the case under test: the picked file has no MIME type.
         */
        override fun getType(uri: Uri): String? = null
        /**
         * The write operations change nothing: insert gives no URI, and delete and update report
         * zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /**
     * Null until a test starts a server; the safe call in tearDown covers a test that fails before
     * that.
     */
    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.stop()
        DeviceUtil.setIsPad(RuntimeEnvironment.getApplication(), false)
        // Clears what allowTeachersToSend stored on the instance, so each test decides for itself
        // whether teachers may send.
        OrgSettingUtil.instance.setOrgSettingResp(null)
    }

    /** The organisation lets teachers send messages. */
    private fun allowTeachersToSend() {
        // Only this field is given in the JSON, so every other field of the response keeps what
        // Gson leaves for an absent key. Tests call this after MainActivity is set up and before
        // selecting the message section, whose add button must then be visible.
        OrgSettingUtil.instance.setOrgSettingResp(Gson().fromJson("{\"enableTeacherSendMsg\":true}", OrgSettingResp::class.java))
    }

    /**
     * Polls up to 100 times: idle the main looper so posted work runs, test the condition, then
     * sleep 50 ms, which is at most about 5 s of sleep. It returns quietly on timeout, so a
     * condition that never holds shows up as the next assertion or lookup failing.
     */
    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
    }

    /**
     * The last entry in the server's messages list is the one recorded last; server!! requires the
     * test to have started a server.
     */
    private fun newest(): JsonObject = server!!.state().list("messages").last().asJsonObject

    /** Pad teacher: the dialog adds a class's students as receivers, one is removed, the rest get the message, which the outbox lists. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    fun padTeacherSendsToChosenStudents() {
        // Set before MainActivity is built, so the activity is created while the device counts as
        // a pad, together with the 1280x800 dp qualifiers above.
        DeviceUtil.setIsPad(RuntimeEnvironment.getApplication(), true)
        server = MainScreenServer.start("tea2001")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        allowTeachersToSend()
        activity.selectSection(MainActivity.SECTION_MESSAGE)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_add_message).visibility)
        tap(activity.findViewById<View>(R.id.iv_add_message))
        // The dialog's content may not be there right after the tap, so wait until the latest
        // dialog holds the add_receiver view.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.add_receiver) != null }
        val dialog = ShadowDialog.getLatestDialog()

        tap(dialog.findViewById<View>(R.id.add_receiver))
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        // The classes come as a list in an AlertDialog, and its rows are only children once laid
        // out, hence the second wait.
        val classRows = ShadowAlertDialog.getLatestAlertDialog().listView
        waitFor { classRows.childCount > 0 }
        // Rows are matched by their text; first throws if no class of that name is listed.
        tap((0 until classRows.childCount).map { classRows.getChildAt(it) as android.widget.TextView }.first { it.text == "初一(1)班" })
        val receivers = dialog.findViewById<RecyclerView>(R.id.receiver_list)
        // Choosing the class adds its students, and three receiver rows must be bound before one
        // can be cleared. Clearing position 2, the third receiver, leaves two, and the sent toIds
        // below then hold only 1001 and 1002.
        waitFor { receivers.childCount == 3 }
        assertEquals(3, receivers.adapter!!.itemCount)
        tap(receivers.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.clear))
        assertEquals(2, receivers.adapter!!.itemCount)

        // Counted first so the wait below looks for one more message, whatever the server already
        // holds.
        val before = server!!.state().list("messages").size()
        dialog.findViewById<EditText>(R.id.content).setText("明天带上练习册。")
        tap(dialog.findViewById<View>(R.id.confirm))
        waitFor { server!!.state().list("messages").size() > before }
        assertEquals("明天带上练习册。", newest().get("content").asString)
        // toIds are compared as JSON text, so both the order and the formatting of the ids must
        // match.
        assertEquals("[1001,1002]", newest().getAsJsonArray("toIds").toString())
        waitFor { !dialog.isShowing }
        assertTrue(!dialog.isShowing)

        tap(activity.findViewById<View>(R.id.ll_sent_message))
        // A local function reads the adapter again on each call rather than keeping one instance
        // across the tap.
        fun outbox() = activity.findViewById<RecyclerView>(R.id.rv_message_list).adapter as MsgListAdapter
        // Waits until the list has switched to sent messages and has loaded; the assertion below
        // expects the new message first.
        waitFor { outbox().type == MsgType.Sent && outbox().data.isNotEmpty() }
        assertEquals(MsgType.Sent, outbox().type)
        assertEquals("明天带上练习册。", outbox().data[0].content)
    }

    /** Phone teacher: the add button of the messages opens "create_msg"; a chosen class's students get the message, and the screen closes. */
    @Test
    fun phoneTeacherSendsToAChosenClass() {
        DeviceUtil.setIsPad(RuntimeEnvironment.getApplication(), false)
        server = MainScreenServer.start("tea2001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        allowTeachersToSend()
        main.selectSection(MainActivity.SECTION_MESSAGE)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.iv_add_message).visibility)
        tap(main.findViewById<View>(R.id.iv_add_message))
        // On a phone the add button starts an activity instead of showing a dialog. Robolectric
        // only records the start, so the test takes the intent and builds
        // FragmentContainerActivity from it.
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val intent = shadowOf(main).nextStartedActivity
        assertEquals("create_msg", intent.getStringExtra("fragment_content"))
        val activity = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        val classes = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The class list must have items before add_class is tapped; its rows are then waited for
        // until laid out.
        waitFor { (classes.adapter?.itemCount ?: 0) > 0 }
        tap(activity.findViewById<View>(R.id.add_class))
        waitFor { classes.childCount > 0 }
        tap((0 until classes.childCount).map { classes.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(R.id.class_name).text == "数学兴趣班" })
        assertEquals("数学兴趣班", activity.findViewById<android.widget.TextView>(R.id.select_receive_class).text.toString())

        val before = server!!.state().list("messages").size()
        activity.findViewById<EditText>(R.id.content).setText("周五兴趣班停课。")
        tap(activity.findViewById<View>(R.id.send_msg))
        waitFor { server!!.state().list("messages").size() > before }
        // Only the id 1001 is sent for this class.
        assertEquals("[1001]", newest().getAsJsonArray("toIds").toString())
        // After a successful send the screen finishes itself.
        waitFor { activity.isFinishing }
        assertTrue(activity.isFinishing)
    }

    /** Phone teacher: a picked file whose provider names no MIME type joins the message's files. */
    @Test
    fun phoneTeacherAttachesAFileWithoutAMimeType() {
        server = MainScreenServer.start("tea2001")
        // Registers UntypedDocuments under the authority documents.test, so the content resolver's
        // query and getType reach it.
        Robolectric.setupContentProvider(UntypedDocuments::class.java, "documents.test")
        val uri = Uri.parse("content://documents.test/notes")
        // Registers the five bytes the resolver returns when the file's stream is opened for this
        // URI.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(uri, "notes".byteInputStream())
        // The create_msg screen is opened directly by intent, without going through MainActivity.
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity::class.java).putExtra("fragment_content", "create_msg")
        val activity = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        tap(activity.findViewById<View>(R.id.select_local_file))
        // Answers the file picker the tap started with RESULT_OK and the URI as data, as a user's
        // pick would.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        val files = activity.findViewById<View>(R.id.file_grid_view).findViewById<RecyclerView>(R.id.rv_file)
        waitFor { files.childCount == 1 }
        assertEquals("notes", files.getChildAt(0).findViewById<TextView>(R.id.tv_name).text.toString())
        // With no MIME type the item shows the file_suffix_unknow icon; createdFromResId tells
        // which drawable resource was loaded.
        assertEquals(R.drawable.file_suffix_unknow, shadowOf(files.getChildAt(0).findViewById<ImageView>(R.id.iv_type).drawable).createdFromResId)
    }
}
