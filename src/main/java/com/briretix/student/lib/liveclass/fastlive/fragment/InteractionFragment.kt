/*
 * Chat lines flow one way: the activity-scoped InteractionViewModel publishes messagesLiveData,
 * and each list replaces the adapter's rows and scrolls to the last one. Text goes out as a JSON
 * string through sendBothMessage with type 0, and the input is cleared only when that call returns
 * true. A picture from the album or the camera is first written to a JPEG in the cache's chat
 * folder. Its size is read without decoding pixels, it is added to the list as a local message
 * holding that path, and then it is uploaded. Only a successful upload sends type 1 with the
 * returned value; any failure marks the local line Fail, and resend retries it. The view binding
 * exists only from onCreateView to onDestroyView.
 */
package com.briretix.student.lib.liveclass.fastlive.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import cn.briretix.yxt.base.util.UpLoadHeadUtils
import cn.briretix.yxt.fastlive.websocket.cmd.model.M1Model
import cn.briretix.yxt.http.model.fastlive.BottomActionViewBean
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.sp.SpUtil
import com.briretix.student.lib.R
import com.briretix.student.lib.databinding.FragmentInteractionBinding
import com.briretix.student.lib.liveclass.fastlive.adapter.InteractionMessageAdapter
import com.briretix.student.lib.liveclass.fastlive.model.InteractionMessageBean
import com.briretix.student.lib.liveclass.fastlive.util.SendStatus
import com.briretix.student.lib.liveclass.fastlive.view.BottomActionView
import com.briretix.student.lib.liveclass.fastlive.view.TipPopupView
import com.briretix.student.lib.liveclass.fastlive.viewmodel.InteractionViewModel
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream

/**
 * The chat of a fast-live room: its lines, an input that says a line through the room's WebSocket,
 * and the bottom actions (a picture from the album or the camera; a sign-in for teachers). The
 * lines are the screen's InteractionViewModel's, so every chat panel of the screen shows the same.
 */
open class InteractionFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so callbacks that may arrive after the
     * view is gone use binding? rather than the getter.
     */
    private var binding: FragmentInteractionBinding? = null
    /**
     * Scoped to the activity, so the flag set in launchSignIn reaches SignInInitiateView, which
     * looks up the same ViewModel from that activity.
     */
    private val viewModel: InteractionViewModel by activityViewModels()
    protected val messageAdapter = InteractionMessageAdapter()
    /**
     * Enforced by afterTextChanged and changed through updateChatMsgMaxLen.
     */
    protected var mChatMsgMaxLen = 200
    protected var tipPopupView: TipPopupView? = null

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment starts. A null uri (nothing picked) or a stream that cannot be opened
     * ends the chain without sending.
     */
    private val pickPicture = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri?.let { copyToCache(it) }?.let { sendPicture(it) }
    }
    /**
     * The preview is a small Bitmap, not a full-size photo, and it is null if the camera is left
     * without a shot.
     */
    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap: Bitmap? ->
        bitmap?.let { saveToCache(it) }?.let { sendPicture(it) }
    }

    /**
     * Throws if called before onCreateView or after onDestroyView.
     */
    fun getFragmentInteractionBinding(): FragmentInteractionBinding = binding!!

    fun getInteractionViewModel(): InteractionViewModel = viewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentInteractionBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = getFragmentInteractionBinding()
        binding.rvMessage.layoutManager = LinearLayoutManager(context)
        binding.rvMessage.adapter = messageAdapter
        messageAdapter.onRecall = { viewModel.recall(it) }
        // Only lines carrying a localMessageId can be resent; the action does nothing on other
        // lines.
        messageAdapter.onResend = { item -> item.localMessageId?.let { resend(item) } }
        // Bound to viewLifecycleOwner so updates stop at onDestroyView, when binding becomes null.
        viewModel.messagesLiveData.observe(viewLifecycleOwner) { list ->
            messageAdapter.setList(list)
            if (list.isNotEmpty()) {
                binding.rvMessage.scrollToPosition(list.size - 1)
            }
        }
        binding.inputLength.text = "0 / $mChatMsgMaxLen"
        binding.etInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                val length = text?.length ?: 0
                // setText fires this watcher again with the shortened text, and that second pass
                // updates the counter and buttons, so this pass returns early. For example,
                // pasting 250 characters with a limit of 200 keeps 200, puts the cursor at the end
                // and shows "200 / 200".
                if (length > mChatMsgMaxLen) {
                    binding.etInput.setText(text?.subSequence(0, mChatMsgMaxLen))
                    binding.etInput.setSelection(mChatMsgMaxLen)
                    return
                }
                binding.inputLength.text = "$length / $mChatMsgMaxLen"
                // The send button and the more button swap places: send shows while there is any
                // text.
                binding.tvSend.visibility = if (length > 0) View.VISIBLE else View.GONE
                binding.ivMore.visibility = if (length > 0) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        binding.tvSend.setOnClickListener {
            val text = binding.etInput.text.toString()
            // Gson quotes and escapes the text as a JSON string. Blank input is never sent, and
            // the text stays in the box if the send reports false.
            if (text.isNotBlank() && viewModel.sendBothMessage(0, Gson().toJson(text))) {
                binding.etInput.setText("")
            }
        }
        binding.ivMore.setOnClickListener {
            binding.bavTools.visibility = if (binding.bavTools.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        binding.bavTools.addActionView(BottomActionView.ACTION_PICTURE, BottomActionView.ACTION_CAMERA)
        // The sign-in action is offered only to users who are not students.
        if (!LoginRespUtil.isStudent()) {
            binding.bavTools.addActionView(BottomActionView.ACTION_SIGN_IN)
        }
        binding.bavTools.setOnItemClickListener(this::handleBottomAction)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume; the base class shows nothing.
        showTipPopupView()
    }

    override fun onDestroyView() {
        // The popup is dismissed before binding is dropped.
        dismissTipPopupView()
        binding = null
        super.onDestroyView()
    }

    /** Shows where to speak; the pages' chat has its input in sight and shows none. */
    protected open fun showTipPopupView() {}

    protected fun dismissTipPopupView() {
        tipPopupView?.dismiss()
        tipPopupView = null
    }

    protected fun handleBottomAction(action: BottomActionViewBean) {
        when (action.id) {
            BottomActionView.ACTION_PICTURE -> pickPicture.launch("image/*")
            // TakePicturePreview takes no input, hence null.
            BottomActionView.ACTION_CAMERA -> takePicture.launch(null)
            BottomActionView.ACTION_SIGN_IN -> launchSignIn()
        }
    }

    /** The users who may not speak changed: the user's own input follows. */
    protected open fun handleIsAllowSpeak(userIds: List<String>) {
        // The user may speak unless their own login name is in the list, so an empty list allows
        // everyone.
        val allowed = !userIds.contains(SpUtil.getUniqueLoginName())
        changeBottomAreaSpeechStatus(allowed, if (allowed) null else getString(R.string.banned))
    }

    protected open fun changeBottomAreaSpeechStatus(isAllow: Boolean, reason: String?) {
        // This may be called after the view is gone, in which case it does nothing.
        val binding = binding ?: return
        binding.etInput.isEnabled = isAllow
        // A reason replaces the hint; null restores the default prompt.
        binding.etInput.hint = reason ?: getString(R.string.create_message)
        binding.bavTools.setItemEnabled(intArrayOf(BottomActionView.ACTION_PICTURE, BottomActionView.ACTION_CAMERA), isAllow)
    }

    /** Uploads a picture and says it in the room; it shows as sending until then, or as failed. */
    protected open fun sendImageMessage(path: String, sWidth: Int?, sHeight: Int?) {
        // The returned bean is the line shown at once. Its messageContent holds the local path,
        // which upload reads.
        val bean = viewModel.addLocalMessage(
            M1Model(userId = SpUtil.getUniqueLoginName(), userName = LoginRespUtil.getName(), messageType = 1,
                messageContent = path, realTime = System.currentTimeMillis(), imageWidth = sWidth, imageHeight = sHeight)
        )
        upload(bean)
    }

    protected open fun launchSignIn() {
        // Hides the tools panel and raises the shared flag that SignInInitiateView observes to
        // open its card.
        binding?.bavTools?.visibility = View.GONE
        viewModel.launchSignInLiveData.value = true
    }

    open fun updateChatMsgMaxLen(maxLen: Int) {
        mChatMsgMaxLen = maxLen
        // Only the counter is refreshed. Text already longer than the new limit is cut on the next
        // edit by afterTextChanged.
        binding?.inputLength?.text = "${binding?.etInput?.length() ?: 0} / $maxLen"
    }

    private fun resend(item: InteractionMessageBean) {
        // The line shows as sending again, and the picture is uploaded again from the same local
        // path.
        viewModel.updateLocalMessage(item, SendStatus.Sending)
        upload(item)
    }

    private fun upload(bean: InteractionMessageBean) {
        val model = bean.model
        // Whatever thread the upload utility calls back on, the ViewModel updates below run on the
        // main thread through this handler.
        val main = android.os.Handler(android.os.Looper.getMainLooper())
        UpLoadHeadUtils.getUploadToken(model.messageContent, object : UpLoadHeadUtils.SendInterface {
            override fun succeed(value: String, httpurl: String) {
                main.post {
                    // The uploaded value is sent as a type 1 line with the sizes read earlier. A
                    // false result from the send marks the line failed, just as a failed upload
                    // does.
                    if (!viewModel.sendBothMessage(1, Gson().toJson(value), model.imageWidth, model.imageHeight)) {
                        viewModel.updateLocalMessage(bean, SendStatus.Fail)
                    }
                }
            }

            override fun fail() {
                main.post { viewModel.updateLocalMessage(bean, SendStatus.Fail) }
            }

            // This path is handled exactly like a failure.
            override fun oldMethod(picName: String) = fail()
        })
    }

    private fun sendPicture(file: File) {
        // With inJustDecodeBounds set, only the header is read: outWidth and outHeight are filled
        // in and no pixels are allocated. A file that cannot be decoded leaves both at -1.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, options)
        sendImageMessage(file.absolutePath, options.outWidth, options.outHeight)
    }

    private fun copyToCache(uri: Uri): File? {
        val file = chatPictureFile()
        // A null stream returns null, so nothing is sent. The file itself has not been opened yet
        // at this point.
        val input = requireContext().contentResolver.openInputStream(uri) ?: return null
        // use closes both streams even if the copy throws.
        input.use { source -> FileOutputStream(file).use { source.copyTo(it) } }
        return file
    }

    private fun saveToCache(bitmap: Bitmap): File {
        val file = chatPictureFile()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /**
     * Creates cache/chat if it is missing and names each picture by the current milliseconds.
     */
    private fun chatPictureFile(): File =
        File(File(requireContext().cacheDir, "chat").apply { mkdirs() }, "chat_${System.currentTimeMillis()}.jpg")
}
