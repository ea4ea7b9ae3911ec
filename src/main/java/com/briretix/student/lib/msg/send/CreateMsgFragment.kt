/*
 * The phone's new-message screen (FragmentContainerActivity key "create_msg", opened by
 * PhoneMsgMainFragment's add button): the add button lists the teacher's classes (ChooseClassAdapter,
 * a class without students can't be chosen), the chosen ones show as the receivers, then the text,
 * pictures and files. Send writes one message to each chosen class and closes the screen.
 */
package com.briretix.student.lib.msg.send

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import cn.briretix.yxt.base.base.BaseFragment
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.http.api.request.SendMessageReq
import cn.briretix.yxt.http.model.TeacherGroupEntity
import cn.briretix.yxt.util.file.FileUtils
import cn.briretix.yxt.util.logger.YXTLog
import com.briretix.student.lib.R
import com.briretix.student.lib.databinding.MsgFragmentCreateMsgBinding
import com.briretix.student.lib.msg.dialog.PadSendMsgDialog
import com.briretix.student.lib.msg.list.GetGroupListViewModel
import com.briretix.student.lib.util.file.FileUtil
import net.evtatec.image.picturelib.PictureProcess
import net.evtatec.image.picturelib.listener.OnPicturePickListener

/**
 * Holds the loaded classes and the picture picker in use. onViewCreated wires the buttons and
 * loads the classes, and the answers of the file and picture pickers come back through
 * onActivityResult.
 */
class CreateMsgFragment : BaseFragment() {

    private lateinit var binding: MsgFragmentCreateMsgBinding
    /**
     * Lazy, so requireContext is only called on first use in onViewCreated, once the fragment is
     * attached.
     */
    private val chooseClassAdapter by lazy { ChooseClassAdapter(requireContext()) }
    /**
     * The same list handed to the adapter; chosenClasses turns the adapter's checked positions
     * back into entries of it.
     */
    private var groups = ArrayList<TeacherGroupEntity>()
    /**
     * Kept from the last pickPictures call so onActivityResult can pass it the picker's answer. It
     * stays null until pictures are first picked, and until then only the file picker's results
     * are handled.
     */
    private var pictureProcess: PictureProcess? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MsgFragmentCreateMsgBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.finishArrrow.setOnClickListener { activity?.finish() }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = chooseClassAdapter
        chooseClassAdapter.setListener { showChosenClasses() }
        binding.addClass.setOnClickListener { toggleClassList() }
        binding.imageGridView.enableRemove = true
        binding.fileGridView.enableRemove = true
        binding.selectLocalImage.setOnClickListener { pickPictures() }
        binding.selectLocalFile.setOnClickListener {
            // Started from this fragment, so the chosen file comes back to this fragment's
            // onActivityResult under PadSendMsgDialog.REQUEST_FILE.
            FileUtils.openSystemFileManager(this, arrayOf(FileUtils.FILE_TYPE_ALL), PadSendMsgDialog.REQUEST_FILE, FileUtils.FILE_TYPE_ALL, false)
        }
        binding.sendMsg.setOnClickListener { send() }
        // Each new view fetches the classes again. Both observers use the view's lifecycle, so an
        // answer arriving after the view is gone is not delivered.
        val viewModel = GetGroupListViewModel()
        viewModel.successLiveData.observe(viewLifecycleOwner) {
            groups = ArrayList(it)
            // The adapter gets a new empty first list and the freshly loaded classes, then
            // redraws.
            chooseClassAdapter.setChooseClassId(ArrayList(), groups)
            chooseClassAdapter.notifyDataSetChanged()
        }
        viewModel.failureLiveData.observe(viewLifecycleOwner) { YXTLog.e(TAG, "classes failed: $it") }
        viewModel.getGroupList()
    }

    private fun toggleClassList() {
        binding.recyclerView.visibility =
            if (binding.recyclerView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    /**
     * Checked positions outside groups are skipped by getOrNull: positions 0 and 5 with three
     * classes give only the first class.
     */
    private fun chosenClasses() = chooseClassAdapter.checkPosition.mapNotNull { groups.getOrNull(it) }

    private fun showChosenClasses() {
        binding.selectReceiveClass.text = chosenClasses().joinToString("、") { it.groupName }
    }

    private fun pickPictures() {
        val process = PictureProcess(this)
        // The limit of 9 holds for one opening of the picker.
        process.setMaxPictureCount(MAX_PICTURES)
        pictureProcess = process
        process.execute(object : OnPicturePickListener {
            override fun onSuccess(list: List<String>) {
                binding.imageGridView.addData(list)
            }

            override fun onError(e: Exception) {
                YXTLog.e(TAG, "picture pick failed: ${e.message}")
            }
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for any other request code go to the picture picker, which reacts only to its
        // own codes.
        if (requestCode == PadSendMsgDialog.REQUEST_FILE) {
            // A null result adds nothing to the file grid.
            FileUtil.parseLocalFile(context, data)?.let { binding.fileGridView.addData(it) }
        } else {
            pictureProcess?.onProcessResult(requestCode, resultCode, data)
        }
    }

    private fun send() {
        val classes = chosenClasses()
        val text = binding.content.text.toString().trim()
        // The class is checked before the text, so with neither given only the class toast shows.
        if (classes.isEmpty()) {
            ToastUtil.showShort(requireContext(), R.string.send_class_empty)
            return
        }
        if (text.isEmpty()) {
            ToastUtil.showShort(requireContext(), R.string.message_input_content)
            return
        }
        val images = binding.imageGridView.data.toList()
        val files = binding.fileGridView.data.map { it.location }
        // One request per chosen class, each with the same text, pictures and files: three classes
        // give three requests, sent one after another.
        val requests = classes.map { SendMessageReq(emptyList(), it.id, "", text, images, files) }
        // The screen closes only after every request succeeded; on a failure it stays open with
        // what was typed.
        MessageSender.send(requireContext(), requests) { activity?.finish() }
    }

    override fun getName(): String = getString(R.string.new_message)

    companion object {
        private const val TAG = "CreateMsgFragment"
        private const val MAX_PICTURES = 9
    }
}
