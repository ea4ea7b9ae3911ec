/*
 * Lets the user turn live connect on or off and saves the choice as a command sent through the
 * activity's MemberViewModel. The initial checkbox state comes from the fragment arguments set by
 * newInstance. Save sends model 24 when checked or 25 when unchecked, both with 2048, then shows a
 * success toast and closes. Cancel just closes. onResume sizes and styles the dialog window.
 */
package com.briretix.student.lib.liveclass.fastlive.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.lifecycle.ViewModelProvider

import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.fastlive.websocket.cmd.model.C24OrC25Model

import com.briretix.student.lib.R
import com.briretix.student.lib.databinding.LayoutLiveConnectSettingDialogBinding
import com.briretix.student.lib.liveclass.fastlive.viewmodel.MemberViewModel

class LiveConnectSettingDialog : AppCompatDialogFragment() {

    private lateinit var binding: LayoutLiveConnectSettingDialogBinding
    private lateinit var memberViewModel: MemberViewModel

    companion object {

        /**
         * The flag is stored under the same key that onViewCreated reads back.
         */
        fun newInstance(isAllowLiveConnect: Boolean): LiveConnectSettingDialog {
            val fragment = LiveConnectSettingDialog()
            val bundle = Bundle()
            bundle.putBoolean("isAllowLiveConnect", isAllowLiveConnect)
            fragment.arguments = bundle
            return fragment
        }

        val TAG: String = LiveConnectSettingDialog::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this shares the same MemberViewModel instance as the activity
        // and its other fragments.
        memberViewModel = ViewModelProvider(requireActivity()).get<MemberViewModel>(
            MemberViewModel::class.java
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = LayoutLiveConnectSettingDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping anywhere on the row flips the checkbox, not only the box itself.
        binding.llLiveConnect.setOnClickListener {
            binding.cbLiveConnect.isChecked = !binding.cbLiveConnect.isChecked
        }

        // A missing key makes getBoolean return false; the true fallback applies only when there
        // are no arguments at all.
        binding.cbLiveConnect.isChecked =
            arguments?.getBoolean("isAllowLiveConnect") ?: true
        binding.tvSave.setOnClickListener {
            if (binding.cbLiveConnect.isChecked) {
                // If cCmdHandler is null, no command is sent, but the success toast and dismiss
                // still run.
                memberViewModel.cCmdHandler?.sendCmd(
                    C24OrC25Model.modelToCmd(
                        C24OrC25Model(
                            24,
                            2048
                        )
                    )
                )
            } else {
                memberViewModel.cCmdHandler?.sendCmd(
                    C24OrC25Model.modelToCmd(
                        C24OrC25Model(
                            25,
                            2048
                        )
                    )
                )
            }
            ToastUtil.showToastDialog(requireActivity(), R.string.group_invite_save_succ)
            dialog?.dismiss()
        }
        binding.tvCancel.setOnClickListener {
            dialog?.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // These settings are applied in onResume, when the dialog window exists, and are
        // re-applied each time the dialog resumes.
        dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_radius_8_colorbg_container)
        // Clearing the decor padding lets the rounded background fill the window edge to edge.
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        // Fixes the width at 296dp converted to pixels, while the height wraps the content.
        dialog?.window?.setLayout(ViewUtil.dp2px(context, 296f), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

}
