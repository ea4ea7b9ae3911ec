/*
 * Collects a file name and a target folder for uploading courseware, then asks the server whether
 * a file with that name already exists before passing the result to the caller's Listener. Setup
 * runs from onStart in a fixed order: initView inflates the binding, initListener wires clicks and
 * the text watcher, and initData fills in defaults and registers the EventBus subscriber. The
 * folder id mDirId starts from a saved preference or the user's default folder, and is replaced
 * whenever the folder picker posts a SelectFolderEvent. Confirming builds the full name with a
 * suffix, shows a loading dialog and runs the duplicate check, which either asks to replace or
 * calls onConfirm with an empty sameFileId.
 *
 * Helpers for query strings and saved file names: rawQueryValue pulls out a value still encoded,
 * decodeQueryTopic undoes up to two layers of percent-encoding, and limitPreparedFileName caps the
 * length of a name.
 */
package cn.briretix.yxt.base.liveclass.upload

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import cn.briretix.upime.UpimeBoardData
import cn.briretix.yxt.base.R
import cn.briretix.yxt.base.databinding.DialogUploadFileBinding
import cn.briretix.yxt.base.liveclass.upload.selectfolder.SelectFolderEvent
import cn.briretix.yxt.base.liveclass.upload.selectfolder.SelectFolderViewModel
import cn.briretix.yxt.base.liveclass.util.enterclass.EnterClassManager
import cn.briretix.yxt.commonui.dialog.DialogUtil
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.router.RouterManager
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.sp.SpUtil
import cn.briretix.yxt.util.system.DeviceUtil
import cn.briretix.yxt.util.system.NetworkUtils
import cn.briretix.yxt.util.system.SoftKeyboardUtil
import cn.briretix.yxt.util.time.TimeFormatUtil
import java.net.URLDecoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *   描    述：输入文件名称对话框，用于上传课件
 */
class UploadFileDialog(
    context: Context,
    private val mName: String?,
    private val mData: UpimeBoardData?,
    private val mListener: Listener?,
    private val showFileType: Boolean = true,
    private val fileSuffix: String = "pb",
    private val presetName: String? = null,
) : Dialog(
    context
), View.OnClickListener {
    /**
     * Assigned only in initView; dismiss reads inputText through it, so the dialog must have
     * reached onStart before dismiss runs.
     */
    private lateinit var mBinding: DialogUploadFileBinding

    private val TAG = UploadFileDialog::class.simpleName
    private val mContext: Context = context

    // 课件类型：30 为 pb，1 为图片
    private var mFileType = 30
    /**
     * Null when neither the preference nor the user supplies a folder; it is passed unchanged to
     * the duplicate check and onConfirm.
     */
    private var mDirId: String? = null

    /**
     * Created in initData; loadData and checkDuplicateFile both depend on it, so they must run
     * after initData.
     */
    private lateinit var mViewModel: SelectFolderViewModel

    /**
     * The order matters: listeners and data writes need the binding created by initView first.
     */
    override fun onStart() {
        super.onStart()
        initView()
        initListener()
        initData()
    }

    /**
     * Unregistering stops the anonymous subscriber from writing to this dialog's views after it
     * closes.
     */
    override fun dismiss() {
        SoftKeyboardUtil.closeSoftKeyboard(context, mBinding.inputText)
        EventBus.getDefault().unregister(mEventListener)
        super.dismiss()
    }

    private fun initView() {
        mBinding = DialogUploadFileBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // 设置对话框窗口宽度
        val width = if (DeviceUtil.isPad())
            context.resources.getDimensionPixelOffset(R.dimen.dp_368)
        else
            context.resources.getDimensionPixelOffset(R.dimen.dp_336)

        val lp = window?.attributes
        lp?.width = width
        window?.attributes = lp
        setCanceledOnTouchOutside(false)

        // With the type selector hidden, the confirm button is re-anchored below the folder row
        // instead of the hidden selector.
        if (!showFileType) {
            mBinding.guideFileType.visibility = View.GONE
            mBinding.selectFileType.visibility = View.GONE
            val confirmBtnLayoutParams = mBinding.confirmBtn.layoutParams as ConstraintLayout.LayoutParams
            confirmBtnLayoutParams.topToBottom = mBinding.selectFolderRoot.id
            mBinding.confirmBtn.layoutParams = confirmBtnLayoutParams
        }
    }

    private fun initData() {
        var lastSelectFolderId =
            SpUtil.getUserSpStringByKey("selected_folder_prepare_lesson")
        // isEmpty covers both null and "", so either one falls back to the user's myFile.
        if (TextUtils.isEmpty(lastSelectFolderId)) {
            val user = LoginRespUtil.getUser()
            lastSelectFolderId = user?.myFav
        }
        mDirId = lastSelectFolderId

        mViewModel = SelectFolderViewModel()
        EventBus.getDefault().register(mEventListener)

        // Without type choices the type reported to onConfirm is 1, since the selector that would
        // change it is hidden.
        if (!showFileType) {
            mFileType = 1
        }
        val nowDateTime =
            TimeFormatUtil.formatDate(System.currentTimeMillis(), "yyyyMMddHHmmss")
        val defaultName = decodeQueryTopic(mName)
        // The template gets the decoded name (or "" when null) and a 14-digit timestamp. Only when
        // the result exceeds MAX_INPUT_LENGTH is it rebuilt by limitPreparedFileName with that
        // cap. A non-null presetName replaces it whatever its length.
        var lessonName = String.format(mContext.getString(R.string.name_prepare_lesson),defaultName?:"",nowDateTime)
        if (presetName == null) {
            if (lessonName.length > MAX_INPUT_LENGTH) {
                lessonName = limitPreparedFileName(defaultName ?: "", nowDateTime, MAX_INPUT_LENGTH)
            }
        } else {
            lessonName = presetName
        }
        mBinding.inputText.setText(lessonName)
        // Puts the cursor at the end of the text, or at 0 when the text is null.
        mBinding.inputText.setSelection(mBinding.inputText.getText()?.length ?: 0)


        mBinding.nameFilePb.text = ".pb"
        mBinding.nameFileImage.text = ".png"
        switchFileType(30)

        loadData()

    }

    private fun initListener() {
        mBinding.close.setOnClickListener(this)
        mBinding.clear.setOnClickListener(this)
        mBinding.selectFolder.setOnClickListener(this)
        mBinding.confirmBtn.setOnClickListener(this)
        mBinding.checkboxFilePb.setOnClickListener(this)
        mBinding.nameFilePb.setOnClickListener(this)
        mBinding.checkboxFileImage.setOnClickListener(this)
        mBinding.nameFileImage.setOnClickListener(this)
        mBinding.inputText.addTextChangedListener(mTextWatcher)

    }

    private fun loadData() {
        // 目标文件夹不是个人默认目录时，查询其名称
        val user = LoginRespUtil.getUser()
        // TextUtils.equals treats two nulls as equal, so no query is made when both ids are null.
        // The label changes only for a non-null response with status 0; otherwise it keeps its
        // layout text.
        if (!TextUtils.equals(user?.myFav, mDirId)) {
            mViewModel.queryFileInfo(mDirId) { response ->
                if (response != null && response.status == 0) {
                    mBinding.nameTargetFolder.text = response.fileName
                }
            }
        }
    }

    /**
     * A null response hides the loading dialog. It then reports the network problem on the main
     * thread if the device is offline, or only logs otherwise. A duplicate is assumed only when
     * isDuplicate is exactly true, so a null flag goes straight to onConfirm with an empty
     * sameFileId.
     */
    private fun checkDuplicateFile(dirId: String?, fileName: String?) {
        mViewModel.checkDuplicateFile(dirId, fileName) { response ->
            if (response == null) {
                EnterClassManager.instance.dismissLoadingDialog()
                if (!NetworkUtils.isNetworkConnected(mContext)) {
                    CoroutineScope(Dispatchers.Main).launch { mContext.reportNetworkUnavailable() }
                } else {
                    YXTLog.i(TAG, "Network connection is normal.")
                }
            } else if (true == response.isDuplicate) {
                showDuplicateTipDialog(dirId, fileName, response.fileId)
            } else {
                mListener?.onConfirm(mFileType, dirId, fileName, "", mData)
            }
        }
    }

    /**
     * Cancel does nothing, which leaves the name dialog open for editing. Replace forwards the
     * existing file's id as sameFileId.
     */
    private fun showDuplicateTipDialog(dirId: String?, fileName: String?, sameFileId: String?) {
        DialogUtil.showSimpleDialog(mContext,
            mContext.getString(R.string.tip),
            mContext.getString(R.string.tip_replace_same_file, fileName),
            mContext.getString(R.string.commonui_cancel),
            { },
            mContext.getString(R.string.replace),
            {
                mListener?.onConfirm(mFileType, dirId, fileName, sameFileId, mData)
            })
    }

    /**
     * Any value other than 1 marks the pb checkbox as selected.
     */
    private fun switchFileType(type: Int) {
        when (type) {
            1 -> {
                mBinding.checkboxFilePb.isSelected = false
                mBinding.checkboxFileImage.isSelected = true
            }
            30 -> {
                mBinding.checkboxFilePb.isSelected = true
                mBinding.checkboxFileImage.isSelected = false
            }
            else -> {
                mBinding.checkboxFilePb.isSelected = true
                mBinding.checkboxFileImage.isSelected = false
            }
        }
    }

    override fun onClick(v: View?) {
        // Called on every click before the id is dispatched.
        ViewUtil.disallowClick(v)
        when (v?.id) {
            R.id.close -> dismiss()
            R.id.clear -> mBinding.inputText.setText(null)
            R.id.select_folder -> {
                // The name sent to the picker always ends in pb while type choices are shown, and
                // in fileSuffix otherwise.
                val suffix = if (showFileType) "pb" else fileSuffix
                val fileName = mBinding.inputText.text.toString() + "." + suffix
                val data = Bundle()
                data.putString(NAME_PREPARE_LESSON, fileName)
                // The picker's choice comes back as a SelectFolderEvent and is handled by
                // mEventListener, not by a return value.
                RouterManager.routeTo(
                    "/common/base/src/main/java/cn/briretix/yxt/base/liveclass/upload/selectfolder/SelectFolderActivity",
                    NAME_PREPARE_LESSON,
                    data
                )
            }
            R.id.checkbox_file_pb, R.id.name_file_pb -> {
                mFileType = 30
                switchFileType(30)
            }
            R.id.checkbox_file_image, R.id.name_file_image -> {
                mFileType = 1
                switchFileType(1)
            }
            R.id.confirm_btn -> {
                // The name is trimmed first, so input made only of spaces gets the toast and the
                // dialog stays open.
                val fileName = mBinding.inputText.text.trim().toString()
                if (TextUtils.isEmpty(fileName)) {
                    ToastUtil.showShort(mContext, R.string.tip_input_file_name)
                    return
                }
                // For example, "Math" with the selector hidden and fileSuffix "pdf" becomes
                // "Math.pdf". With the selector shown and the image type chosen, it becomes
                // "Math.png".
                val realFileName: String = if (!showFileType) {
                    "$fileName.$fileSuffix"
                } else {
                    when (mFileType) {
                        1 -> "$fileName.png"
                        30 -> "$fileName.pb"
                        else -> "$fileName.pb"
                    }
                }
                // The loading dialog is hidden again only in the null-response branch of
                // checkDuplicateFile.
                EnterClassManager.instance.showLoadingDialog()
                checkDuplicateFile(mDirId, realFileName)
            }
            else -> {}
        }
    }

    interface Listener {
        /**
         * @param type       课件类型
         * @param dirId      文件夹ID
         * @param name       需要上传文件名
         * @param sameFileId 同名文件ID，无同名文件时为空字符串
         */
        fun onConfirm(type: Int, dirId: String?, name: String?, sameFileId: String?, data: UpimeBoardData?)
    }

    private val mTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // A null Editable counts as non-blank, so the clear button stays visible in that case.
            if (s != null && s.trim().isEmpty()) {
                mBinding.clear.visibility = View.GONE
            } else {
                mBinding.clear.visibility = View.VISIBLE
            }
            // The count uses the untrimmed length, so spaces count; for example, 12 characters
            // show as "12 / 40".
            mBinding.inputLength.text = s?.length.toString() + " / " + MAX_INPUT_LENGTH
        }
    }

    // 接收选择文件夹结果的事件，在主线程中更新目标文件夹
    private val mEventListener = object {
        // ThreadMode.MAIN lets the handler touch views directly. Storing event.id means the next
        // confirm targets the chosen folder.
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEventMainThread(event: SelectFolderEvent) {
            mBinding.nameTargetFolder.text = event.name
            mDirId = event.id
        }
    }

    companion object {
        /**
         * The same cap is used to shorten the generated default name and to build the length
         * counter.
         */
        const val MAX_INPUT_LENGTH = 40
        const val NAME_PREPARE_LESSON = "name_prepare_lesson"
        const val STATUS_FILE_EXIST = 0
    }
}

/**
 * Matches one escape such as %2F; decoding is attempted only while one remains.
 */
private val percentEncoded = Regex("%[0-9A-Fa-f]{2}")

/** Decodes percent-encoding of a query topic value, at most twice. */
fun decodeQueryTopic(raw: String?): String? {
    if (raw.isNullOrEmpty() || !percentEncoded.containsMatchIn(raw)) {
        return raw
    }
    var current: String = raw
    // For example, "a%2520b" decodes to "a%20b" and then to "a b"; URLDecoder also turns '+' into
    // a space.
    repeat(2) {
        if (!percentEncoded.containsMatchIn(current)) {
            return current
        }
        val decoded = try {
            URLDecoder.decode(current, "UTF-8")
        } catch (_: IllegalArgumentException) {
            // A malformed escape stops decoding and returns the last good value.
            return current
        }
        if (decoded == current) {
            return current
        }
        current = decoded
    }
    return current
}

fun rawQueryValue(query: String?, key: String): String? {
    if (query.isNullOrEmpty() || key.isEmpty()) {
        return null
    }
    query.split('&').forEach { part ->
        val eq = part.indexOf('=')
        // Parts with no '=' or with an empty name are skipped; the first matching key wins, and
        // its value is returned undecoded.
        if (eq <= 0) {
            return@forEach
        }
        val name = part.substring(0, eq)
        if (name == key) {
            return part.substring(eq + 1)
        }
    }
    return null
}

/** Length-aware cap for saved preparedFiles name (class name is truncated before time suffix). */
fun limitPreparedFileName(className: String, time: String, maxLength: Int): String {
    val suffix = "_$time"
    if (className.isEmpty()) {
        return suffix
    }
    if (className.length + suffix.length <= maxLength) {
        return className + suffix
    }
    // For example, className "Math", time "1200", max 8: the suffix "_1200" has length 5, so head
    // is 3 and the result is "Mat_1200".
    val head = maxLength - suffix.length
    if (head <= 0) {
        // When the suffix alone is too long, it is cut: a max of 4 gives "_120".
        return suffix.take(maxLength)
    }
    return className.substring(0, head) + suffix
}
