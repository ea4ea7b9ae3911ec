/*
 * The pad's form of TipsDialog: a dialog fragment that shows one tip.
 */
package cn.briretix.yxt.commonui.dialog.middle

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class TipsDialogFragment : DialogFragment() {

    companion object {
        /**
         * Key of the tip in the arguments Bundle, which the framework keeps when it recreates the
         * fragment, unlike constructor parameters.
         */
        private const val KEY_TIP = "tip"

        @JvmStatic
        fun newInstance(tip: String?) = TipsDialogFragment().apply {
            arguments = Bundle().apply { putString(KEY_TIP, tip) }
        }
    }

    /**
     * Each call builds a new plain AlertDialog whose message is the tip read back from the
     * arguments.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setMessage(arguments?.getString(KEY_TIP)).create()
}
