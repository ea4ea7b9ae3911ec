/*
 * Shows a modal dialog where a student rates a question-and-answer session and leaves a comment,
 * loading any earlier evaluation and submitting the new one. The constructor inflates the layout
 * and binds the views. The caller must then call setData, which stores the directory and teacher
 * ids and starts the fetch. The fetch result fills the views and sets hasNeverEvaluate. Pressing
 * commit sends the score, the comment, that flag and the stored ids to the server, and the dialog
 * closes only when the submission succeeds.
 */
package com.briretix.student.lib.clazz.qa.evaluate

import android.app.Dialog
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.util.logger.YXTLog
import com.briretix.student.lib.R

class EvaluateQaDialog(private val fragmentActivity: FragmentActivity) : Dialog(fragmentActivity, R.style.customDialog) {

    private lateinit var mTeacherName: TextView

    private lateinit var mRatingBar: RatingBar

    private lateinit var mCommitBtn: View

    private lateinit var mContent: QaCommentView

    private var mTeacherId = 0

    /**
     * Stays true until a fetched evaluation reports a non-zero score, and is passed to
     * setQaEvaluate so a first submission can be told apart from an edit.
     */
    private var hasNeverEvaluate = true

    private var mDirId = ""

    companion object {

        private val TAG = EvaluateQaDialog::class.simpleName

    }

    /**
     * The rating listener reads mCommitBtn, so the rating bar must not report a change before
     * initCommitButton has assigned that field.
     */
    init {
        setContentView(R.layout.evaluate_layout_evaluate_qa_dialog)
        initCloseButton()
        initTeacherName()
        initRatingBar()
        initCommentView()
        initCommitButton()
    }

    private fun initCloseButton() {
        findViewById<View>(R.id.evaluate_layout_evaluate_qa_close).setOnClickListener {
            dismiss()
        }
    }

    private fun initTeacherName() {
        mTeacherName = findViewById(R.id.evaluate_layout_evaluate_qa_teacher_name)
        mTeacherName.text = context.getString(R.string.evaluation_teacher, "-")
    }

    private fun initRatingBar() {
        mRatingBar = findViewById(R.id.evaluate_layout_evaluate_qa_rating_bar)
        // The float rating is truncated, so 0.5 gives 0 and disables commit, while 3.5 gives 3 and
        // enables it.
        mRatingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { _, rating, _ ->
            mCommitBtn.isEnabled = rating.toInt() != 0
        }
    }

    private fun initCommitButton() {
        mCommitBtn =  findViewById(R.id.evaluate_layout_evaluate_qa_commit_button)
        mCommitBtn.setOnClickListener {
            commitEvaluate()
        }
    }

    /**
     * Each press creates a fresh view model and observes its result, then fires the request with
     * whatever ids setData stored, which are "" and 0 if setData was never called.
     */
    private fun commitEvaluate() {
        val score = mRatingBar.rating.toInt()
        val comment = mContent.getText()
        val viewModel = SetQaEvaluateViewModel()
        // Observation is tied to the host activity's lifecycle, so a result arriving after the
        // activity is destroyed is not delivered.
        viewModel.resultLiveData.observe(fragmentActivity) {
            if (it) {
                ToastUtil.showShort(context, R.string.submit_success)
                dismiss()
            } else {
                ToastUtil.showShort(context, R.string.submit_failed)
            }
        }

        viewModel.setQaEvaluate(hasNeverEvaluate, mDirId, mTeacherId, score, comment)
    }

    private fun initCommentView() {
        mContent = findViewById(R.id.evaluate_layout_evaluate_qa_comment_view)
    }

    /**
     * Runs only from setData, so the teacher name shows "-" and the fields stay empty until the
     * ids are supplied.
     */
    private fun initEvaluate() {
        val viewModel = GetQaEvaluateViewModel()
        viewModel.successLiveData.observe(fragmentActivity) {
            YXTLog.i(TAG, "successLiveData $it")
            mTeacherName.text = fragmentActivity.getString(R.string.evaluation_teacher, it.firstAnswerTeacherName)
            mRatingBar.rating = it.score.toFloat()
            mContent.setText(it.comment)
            mCommitBtn.isEnabled = it.score != 0
            // A stored score of 0 means no earlier evaluation, so the next submit is treated as a
            // first one.
            hasNeverEvaluate = it.score == 0
        }

        viewModel.failureLiveData.observe(fragmentActivity) {
            YXTLog.i(TAG, "failureLiveData $it")
            ToastUtil.showShort(context, R.string.dialog_content_network_err)
        }

        viewModel.getQaEvaluate(mDirId, mTeacherId)
    }
    /**
     * Must be called after construction and before the user submits, because both the fetch and
     * commitEvaluate read these ids.
     */
    fun setData(dirId: String, userId: Int) {
        mDirId = dirId
        mTeacherId = userId
        initEvaluate()
    }

}
