/*
 * Provides the full-screen form of the question-and-answer evaluation, hosted in a generic
 * container activity and reading its directory and teacher ids from fragment arguments. The
 * companion's launchActivityFrom builds the intent that opens it. onViewCreated binds the views
 * and immediately fetches any earlier evaluation. The result fills the teacher name, rating and
 * comment, and decides whether the next submit counts as a first evaluation. Commit posts the
 * rating and comment; success finishes the host activity, and failure shows a toast and keeps the
 * form open. Observers use viewLifecycleOwner, so callbacks stop when the view is destroyed.
 */
package com.briretix.student.lib.clazz.qa.evaluate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RatingBar
import android.widget.TextView
import cn.briretix.yxt.base.base.BaseWebViewFragment
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.system.SoftKeyboardUtil
import com.briretix.student.lib.R

class EvaluateQaFragment : BaseWebViewFragment() {

    private lateinit var mTeacherName: TextView

    private lateinit var mRatingBar: RatingBar

    private lateinit var mCommitBtn: View

    private lateinit var mContent: QaCommentView

    /**
     * Flipped to false by the fetch result when a non-zero score already exists, and passed to the
     * submit call.
     */
    private var hasNeverEvaluate = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.evaluate_layout_evaluate_qa_fragment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ADJUST_RESIZE makes the window shrink when the soft keyboard opens, so the comment field
        // and commit button stay reachable.
        val window = requireActivity().window
        window?.run {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    /**
     * The commit button is bound after the rating bar because the rating listener uses it.
     * initEvaluate comes last because its observer writes into all the bound views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initCloseButton(view)
        initTeacherName(view)
        initRatingBar(view)
        initCommentView(view)
        initCommitButton(view)
        initEvaluate()
    }

    private fun initCloseButton(view: View) {
        view.findViewById<View>(R.id.evaluate_layout_evaluate_qa_close).setOnClickListener {
            // The keyboard is closed before finishing so it does not stay up over the previous
            // screen.
            SoftKeyboardUtil.closeSoftKeyboard(context)
            activity?.finish()
        }
    }

    private fun initTeacherName(view: View) {
        mTeacherName = view.findViewById(R.id.evaluate_layout_evaluate_qa_teacher_name)
        mTeacherName.text = requireContext().getString(R.string.evaluation_teacher, "-")
    }

    private fun initRatingBar(view: View) {
        mRatingBar = view.findViewById(R.id.evaluate_layout_evaluate_qa_rating_bar)
        // The score is truncated to an integer, so any rating under 1 disables commit.
        mRatingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { _, rating, _ ->
            mCommitBtn.isEnabled = rating.toInt() != 0
        }
    }

    private fun initCommitButton(view: View) {
        mCommitBtn = view.findViewById(R.id.evaluate_layout_evaluate_qa_commit_button)
        mCommitBtn.setOnClickListener {
            commitEvaluate()
        }
    }

    private fun commitEvaluate() {
        // Missing arguments fall back to "" and 0, and the request is still sent with those
        // values.
        val dirId = arguments?.getString(EXTRA_DIR_ID) ?: ""
        val teacherId = arguments?.getInt(EXTRA_TEACHER_ID) ?: 0
        val score = mRatingBar.rating.toInt()
        val comment = mContent.getText()
        val viewModel = SetQaEvaluateViewModel()
        // A new view model and observer are created on every press. A false result only shows a
        // toast, leaving the form open so the user can retry.
        viewModel.resultLiveData.observe(viewLifecycleOwner) {
            if (it) {
                ToastUtil.showShort(context, R.string.submit_success)
                activity?.finish()
            } else {
                ToastUtil.showShort(context, R.string.submit_failed)
            }
        }

        viewModel.setQaEvaluate(hasNeverEvaluate, dirId, teacherId, score, comment)
    }

    private fun initCommentView(view: View) {
        mContent = view.findViewById(R.id.evaluate_layout_evaluate_qa_comment_view)
    }

    /**
     * Reads the same argument keys as commitEvaluate, so both the load and the submit target the
     * same directory and teacher.
     */
    private fun initEvaluate() {
        val dirId = arguments?.getString(EXTRA_DIR_ID) ?: ""
        val teacherId = arguments?.getInt(EXTRA_TEACHER_ID) ?: 0
        val viewModel = GetQaEvaluateViewModel()
        viewModel.successLiveData.observe(viewLifecycleOwner) {
            YXTLog.i(TAG, "successLiveData $it")
            mTeacherName.text = getString(R.string.evaluation_teacher, it.firstAnswerTeacherName)
            mRatingBar.rating = it.score.toFloat()
            mContent.setText(it.comment)
            // Commit is enabled only when a stored score exists; otherwise the user must pick a
            // rating first.
            mCommitBtn.isEnabled = it.score != 0
            hasNeverEvaluate =  it.score == 0
        }

        viewModel.failureLiveData.observe(viewLifecycleOwner) {
            YXTLog.i(TAG, "failureLiveData $it")
            ToastUtil.showShort(context, R.string.dialog_content_network_err)
        }

        viewModel.getQaEvaluate(dirId, teacherId)
    }

    companion object {
        private val TAG = EvaluateQaFragment::class.simpleName

        private const val EXTRA_DIR_ID = "extra_dir_id"

        private const val EXTRA_TEACHER_ID = "extra_teacher_id"

        /**
         * Opens the container activity and passes this fragment's ids as intent extras under the
         * same keys that commitEvaluate and initEvaluate read from arguments.
         */
        fun launchActivityFrom(activity: Activity, dirid: String, teacherId: Int) {
            val intent = Intent(activity, FragmentContainerActivity::class.java)
            // "fragment_content" selects which fragment the container shows, and "no_title_bar"
            // hides its title bar, since the layout has its own close button.
            intent.putExtra("no_title_bar", true)
            intent.putExtra("fragment_content", "fragment_evaluate_qa")
            intent.putExtra(EXTRA_DIR_ID, dirid)
            intent.putExtra(EXTRA_TEACHER_ID, teacherId)
            activity.startActivity(intent)
        }
    }


}
