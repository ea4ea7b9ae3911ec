/*
 * Shares the link of a course task's live class: the share is made (or found) on the server, and
 * its link goes to the system's share sheet.
 */
package cn.briretix.yxt.base.share.classshare

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import cn.briretix.yxt.base.R
import cn.briretix.yxt.base.model.CourseTaskBean
import cn.briretix.yxt.http.bean.filecommon.FileCommon
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.util.logger.YXTLog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Shows a dialog with the title while a coroutine in the fragment's lifecycleScope asks the server
 * for the share link. The dialog closes itself once that request ends, whether it succeeded or
 * not.
 */
class ClassShareDialogFragment : DialogFragment() {

    companion object {
        private const val KEY_LIVE_CLASS_ID = "liveClassId"
        private const val KEY_TITLE = "title"

        @JvmStatic
        fun getInstance(bean: CourseTaskBean) = ClassShareDialogFragment().apply {
            arguments = Bundle().apply {
                // A task with its own live-class file shares that file; otherwise its fileId is
                // used.
                putString(KEY_LIVE_CLASS_ID, bean.liveClassFileId ?: bean.fileId)
                putString(KEY_TITLE, bean.title)
            }
        }

        /** A file of the material tree: the live class is the file itself. */
        @JvmStatic
        fun getInstance(file: FileCommon) = ClassShareDialogFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_LIVE_CLASS_ID, file.myid)
                putString(KEY_TITLE, file.name)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = arguments?.getString(KEY_TITLE)
        lifecycleScope.launch {
            try {
                // A missing id is sent as an empty string under the same liveClassId key.
                val map = mapOf(KEY_LIVE_CLASS_ID to (arguments?.getString(KEY_LIVE_CLASS_ID) ?: ""))
                // No body or no url throws here, so it takes the same path as a network error: a
                // log entry and a toast.
                val url = RetrofitHelper.getHttpService().newShare(map).body()?.url ?: throw IllegalStateException("no link")
                val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, url)
                startActivity(Intent.createChooser(send, title))
            } catch (e: CancellationException) {
                // Rethrown so that leaving the lifecycle ends the coroutine quietly instead of
                // showing the network toast.
                throw e
            } catch (e: Exception) {
                YXTLog.e("ClassShareDialogFragment", "share failed. $e")
                ToastUtil.showToastDialog(context, R.string.network_failed)
            }
            // State loss is allowed because the request may end after the fragment's state has
            // been saved.
            dismissAllowingStateLoss()
        }
        // Returned at once; it shows only the title while the request runs.
        return AlertDialog.Builder(requireContext()).setMessage(title).create()
    }
}
