/*
 * Fragment that shows a student's detail page in a web view. It reads the student and group ids
 * from its arguments and builds the page URL through SingleUrlGetter.studentInfo. It then creates
 * the WebViewWrapper inside the root layout and attaches a RecordJavaScriptInterface, storing both
 * in fields inherited from ZyFragmentNew.
 */
package com.briretix.student.lib.clazz.student

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import cn.briretix.yxt.base.RecordJavaScriptInterface
import cn.briretix.yxt.homework.ZyFragmentNew
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.web.url.SingleUrlGetter
import cn.briretix.yxt.web.wrapper.WebViewWrapper

import com.briretix.student.lib.R
import com.briretix.student.lib.R.id as ViewId

class TStudentInfoFragment : ZyFragmentNew() {

    private val TAG = "TStudentInfoFragment"

    companion object {
        /**
         * Argument keys. TStudentDetailActivity passes its intent extras straight through, so
         * callers put these keys in the launch intent.
         */
        const val STUDENT_ID = "studentId"
        const val GROUP_ID = "groupId"
    }

    override fun getName(): String {
        return "学生详情"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.base_layout_common_web_fragment, container, false)
        initWebView(view)
        return view
    }

    private fun initWebView(view: View) {
        // Bundle.getInt returns 0 for a missing key, so -1 appears only when there are no
        // arguments at all.
        val studentId = arguments?.getInt(STUDENT_ID) ?: -1
        val groupId = arguments?.getInt(GROUP_ID) ?: -1
        YXTLog.i(TAG, "StudentInfo studentId: $studentId, groupId: $groupId")
        val url = SingleUrlGetter.studentInfo(groupId, studentId)
        val ll_root = view.findViewById<LinearLayout>(ViewId.root)
        webView = WebViewWrapper.create(activity, ll_root, this, url)
        mRecordJavaScriptInterface = RecordJavaScriptInterface(
            context, webView
        )

    }

}
