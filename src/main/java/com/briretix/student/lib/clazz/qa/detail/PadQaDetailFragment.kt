/*
 * One Q&A thread on the pad, added over the class's Q&A list: its title and its entries
 * (QaDetailAdapter). Tapping an entry's cover plays it; a student's praise rates the teacher who
 * answered (EvaluateQaDialog on the pad, EvaluateQaFragment's screen on the phone); a teacher's
 * collect marks the entry. PhoneQaDetailActivity shows the same page on the phone.
 */
package com.briretix.student.lib.clazz.qa.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import cn.briretix.yxt.base.p403.WebWrapperUtil
import cn.briretix.yxt.http.model.QADetailEntity
import cn.briretix.yxt.http.model.QAListEntity
import cn.briretix.yxt.util.sp.SpUtil
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.qa.evaluate.EvaluateQaDialog
import com.briretix.student.lib.clazz.qa.evaluate.EvaluateQaFragment

class PadQaDetailFragment() : Fragment() {

    constructor(qaEntity: QAListEntity, isValid: Boolean) : this() {
        arguments = Bundle().apply {
            putSerializable("qa_list_detail", qaEntity)
            putBoolean("class_valid", isValid)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_qa_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        @Suppress("DEPRECATION")
        val entity = requireArguments().getSerializable("qa_list_detail") as QAListEntity
        show(view, requireActivity(), entity, requireArguments().getBoolean("class_valid")) {
            parentFragmentManager.popBackStack()
        }
    }

    companion object {
        /** Fills the page [view] with the thread; [back] leaves it. */
        fun show(view: View, activity: FragmentActivity, entity: QAListEntity, isValid: Boolean, back: () -> Unit) {
            view.findViewById<TextView>(R.id.tv_qa_topic).text = entity.thread.topic
            view.findViewById<View>(R.id.iv_back).setOnClickListener { back() }
            val adapter = QaDetailAdapter(activity, entity, isValid)
            adapter.setData(entity.detail, entity.thread)
            adapter.setOnClickListener { v ->
                val detail = v.tag as QADetailEntity
                when (v.id) {
                    R.id.praise -> if (DeviceUtil.isPad()) {
                        EvaluateQaDialog(activity).apply { setData(entity.thread.id.toString(), detail.userId) }.show()
                    } else {
                        EvaluateQaFragment.launchActivityFrom(activity, entity.thread.id.toString(), detail.userId)
                    }
                    R.id.collect -> {
                        v.isSelected = !v.isSelected
                        SpUtil.saveBoolenApplyBriretix(detail._id, v.isSelected)
                    }
                }
            }
            val list = view.findViewById<ListView>(R.id.lv_qa_detail)
            list.adapter = adapter
            list.setOnItemClickListener { _, _, position, _ ->
                val detail = adapter.getItem(position) as QADetailEntity
                detail._id?.let { WebWrapperUtil.startP403Player(activity, it, entity.thread.topic, 0) }
            }
        }
    }
}
