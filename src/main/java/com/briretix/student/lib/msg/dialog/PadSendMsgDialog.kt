/*
 * The pad's new-message dialog (PadMsgSubFragment's add button): the receivers, added a class at
 * a time (its students, each removable), the text, pictures (PictureProcess; the result comes back
 * through the fragment's onActivityResult to mPictureProcess) and files (the system picker, request
 * 4096; the fragment hands the file to setLocalFile). Send checks that there is a receiver and a
 * text, and sends the message to the chosen students.
 */
package com.briretix.student.lib.msg.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.GroupReq
import cn.briretix.yxt.http.api.request.GroupUsersRequest
import cn.briretix.yxt.http.api.request.SendMessageReq
import cn.briretix.yxt.http.bean.filecommon.FileCommon
import cn.briretix.yxt.http.model.Student
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.file.FileUtils
import cn.briretix.yxt.util.logger.YXTLog
import com.briretix.student.lib.databinding.DialogSendMessagePadBinding
import com.briretix.student.lib.msg.send.MessageSender
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import net.evtatec.image.picturelib.PictureProcess
import net.evtatec.image.picturelib.listener.OnPicturePickListener

class PadSendMsgDialog(context: Context, private val fragment: Fragment) : Dialog(context) {

    private val binding = DialogSendMessagePadBinding.inflate(LayoutInflater.from(context))
    private val receivers = ArrayList<Student>()
    private val receiverAdapter = SelectReceiveAdapter<Student>(context) { position, _ ->
        receivers.removeAt(position)
        showReceivers()
    }

    /** The picture pick in progress, for the fragment to hand its result to. */
    var mPictureProcess: PictureProcess? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.receiverList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.receiverList.adapter = receiverAdapter
        binding.imageGridView.enableRemove = true
        binding.fileGridView.enableRemove = true
        binding.addReceiver.setOnClickListener { chooseClass() }
        binding.selectLocalImage.setOnClickListener { pickPictures() }
        binding.selectLocalFile.setOnClickListener {
            FileUtils.openSystemFileManager(fragment, arrayOf(FileUtils.FILE_TYPE_ALL), REQUEST_FILE, FileUtils.FILE_TYPE_ALL, false)
        }
        binding.cancel.setOnClickListener { dismiss() }
        binding.confirm.setOnClickListener { send() }
    }

    /** A file the fragment took from the system picker. */
    fun setLocalFile(files: List<FileCommon>?) {
        files?.let { binding.fileGridView.addData(it) }
    }

    private fun pickPictures() {
        val process = PictureProcess(fragment)
        process.setMaxPictureCount(MAX_PICTURES)
        mPictureProcess = process
        process.execute(object : OnPicturePickListener {
            override fun onSuccess(list: List<String>) {
                binding.imageGridView.addData(list)
            }

            override fun onError(e: Exception) {
                YXTLog.e(TAG, "picture pick failed: ${e.message}")
            }
        })
    }

    /** Offers the teacher's classes; the students of the chosen one become receivers. */
    private fun chooseClass() {
        RetrofitHelper.getService().getGroups(GroupReq(LoginRespUtil.getBriretixUserId()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ groups ->
                AlertDialog.Builder(context)
                    .setItems(groups.map { it.groupName }.toTypedArray()) { _, which ->
                        addStudentsOf(groups[which].id.toLong())
                    }
                    .show()
            }, { YXTLog.e(TAG, "classes failed: ${it.message}") })
    }

    private fun addStudentsOf(groupId: Long) {
        RetrofitHelper.getService().getGroupUsers(GroupUsersRequest(longArrayOf(groupId)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ answer ->
                answer.flatMap { group -> group.users.filter { group.students.contains(it.id.toLong()) } }.forEach { student ->
                    if (receivers.none { it.id == student.id }) receivers.add(student)
                }
                showReceivers()
            }, { YXTLog.e(TAG, "students failed: ${it.message}") })
    }

    private fun showReceivers() {
        receiverAdapter.setItems(ArrayList(receivers))
        binding.tipSelectReceiver.visibility = if (receivers.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun send() {
        val text = binding.content.text.toString().trim()
        binding.tipSelectReceiver.visibility = if (receivers.isEmpty()) View.VISIBLE else View.GONE
        binding.tipInputMessage.visibility = if (text.isEmpty()) View.VISIBLE else View.GONE
        if (receivers.isEmpty() || text.isEmpty()) {
            return
        }
        val request = SendMessageReq(
            receivers.map { it.id }, null, "", text,
            binding.imageGridView.data.toList(), binding.fileGridView.data.map { it.location }
        )
        MessageSender.send(context, listOf(request)) { dismiss() }
    }

    companion object {
        private const val TAG = "PadSendMsgDialog"
        private const val MAX_PICTURES = 9
        /** The request code of the file pick, which PadMsgSubFragment handles. */
        const val REQUEST_FILE = 4096
    }
}
