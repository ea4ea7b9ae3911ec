/*
 * The student's wrong-question book (mine page -> wrong questions, FragmentContainerActivity key
 * "my_wrong_question", with its own title bar): every question the student kept as wrong from a
 * marked homework (HttpService.getStudentWrongQuestions with no homework named), one row each with
 * the question, or a word that the book is empty.
 */
package com.briretix.student.lib.mine.wrongquestion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import cn.briretix.yxt.base.base.BaseFragment
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.homeworkparse.GetStudentWrongQuestionsReq
import cn.briretix.yxt.util.logger.YXTLog
import com.briretix.student.lib.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyWrongQuestionFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_my_wrong_question, container, false)
        view.findViewById<View>(R.id.my_wrong_question_back).setOnClickListener { requireActivity().finish() }
        val rows = view.findViewById<LinearLayout>(R.id.my_wrong_question_rows)
        val empty = view.findViewById<TextView>(R.id.my_wrong_question_empty)
        viewLifecycleOwner.lifecycleScope.launch {
            val book = try {
                withContext(Dispatchers.IO) {
                    RetrofitHelper.getHttpService().getStudentWrongQuestions(GetStudentWrongQuestionsReq())
                }.body()?.list.orEmpty()
            } catch (e: Exception) {
                YXTLog.e(TAG, "wrong questions: $e")
                emptyList()
            }
            for (item in book) {
                rows.addView(TextView(requireContext()).apply {
                    text = item.question?.content ?: getString(R.string.wrong_question_row, item.questionNumber.orEmpty(), "")
                    setPadding(0, ROW_PADDING, 0, ROW_PADDING)
                })
            }
            empty.visibility = if (book.isEmpty()) View.VISIBLE else View.GONE
        }
        return view
    }

    companion object {
        private const val TAG = "MyWrongQuestionFragment"
        private const val ROW_PADDING = 24
    }
}
