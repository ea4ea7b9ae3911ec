/*
 * The panel uses HomeworkWrongQuestionViewModel scoped to the activity, so its data outlives the
 * panel view. setPanelState is the one switch: it shows the guide or the list and, the first time
 * the list opens, loads the questions and then, once they arrive, the student's wrong marks. Rows
 * are rebuilt from displayListLiveData whenever it changes, and a save result comes back through
 * saveWrongLiveData as a toast.
 */
package cn.briretix.yxt.homework.wrongquestion

import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.homework.CheckHomeWorkActivity
import cn.briretix.yxt.homework.R
import cn.briretix.yxt.commonui.util.view.ViewUtil

/**
 * The student's wrong-question panel on the marked homework (pad sidebar or phone bottom sheet):
 * a guide first, then the homework's questions, each to be marked wrong or not, and saving the
 * marked ones to the wrong-question book.
 */
class HomeworkWrongQuestionPanel(
    private val activity: CheckHomeWorkActivity,
    private val embedMode: EmbedMode,
) : FrameLayout(activity) {

    enum class EmbedMode {
        PAD_EMBEDDED,
        PHONE_BOTTOM_SHEET,
    }

    private val viewModel = ViewModelProvider(activity)[HomeworkWrongQuestionViewModel::class.java]
    private val guide: View
    private val list: View
    private val rows: LinearLayout
    private val count: TextView
    private var state = HomeworkWrongQuestionPanelState.CLOSED
    /**
     * A no-op until setDismissRunnable, so the close button does nothing before then.
     */
    private var dismissRunnable: Runnable = Runnable { }
    private var onPanelStateChanged: ((HomeworkWrongQuestionPanelState) -> Unit)? = null
    /**
     * Set before the load starts, so repeated openings don't start a second one; a failed question
     * load sets it back so the next opening retries.
     */
    private var loaded = false

    init {
        LayoutInflater.from(activity).inflate(R.layout.homework_wrong_question_panel, this, true)
        guide = findViewById(R.id.wrong_question_guide)
        list = findViewById(R.id.wrong_question_list)
        rows = findViewById(R.id.wrong_question_rows)
        count = findViewById(R.id.wrong_question_count)
        findViewById<View>(R.id.wrong_question_close).setOnClickListener { dismissRunnable.run() }
        findViewById<View>(R.id.wrong_question_start).setOnClickListener { setPanelState(HomeworkWrongQuestionPanelState.LIST) }
        findViewById<View>(R.id.wrong_question_save).setOnClickListener {
            viewModel.saveMarkedWrongQuestions(activity.wrongQuestionHomeworkId)
        }
        // The observers use the activity as lifecycle owner, so they stay active as long as the
        // activity does, not the view.
        viewModel.displayListLiveData.observe(activity) { showRows(it) }
        viewModel.saveWrongLiveData.observe(activity) { saved ->
            ToastUtil.showToastDialog(activity, if (saved) R.string.wrong_question_saved else R.string.wrong_question_save_failed)
        }
    }

    fun setDismissRunnable(runnable: Runnable) {
        dismissRunnable = runnable
    }

    fun setOnPanelStateChanged(listener: (HomeworkWrongQuestionPanelState) -> Unit) {
        onPanelStateChanged = listener
    }

    fun isExpanded(): Boolean = state != HomeworkWrongQuestionPanelState.CLOSED

    fun setPanelState(newState: HomeworkWrongQuestionPanelState) {
        // A repeated state is ignored entirely: no view change, no load and no callback.
        if (newState == state) return
        state = newState
        guide.visibility = if (state == HomeworkWrongQuestionPanelState.GUIDE) View.VISIBLE else View.GONE
        list.visibility = if (state == HomeworkWrongQuestionPanelState.LIST) View.VISIBLE else View.GONE
        if (state == HomeworkWrongQuestionPanelState.LIST && !loaded) {
            loaded = true
            val homeworkId = activity.wrongQuestionHomeworkId
            // The wrong marks are requested only after the questions arrive, because the merge
            // needs the question list.
            viewModel.loadParseQuestions(homeworkId, onComplete = { viewModel.loadWrongQuestions(homeworkId) },
                onFailed = { loaded = false })
        }
        // The listener is told after the views are updated.
        onPanelStateChanged?.invoke(state)
    }

    private fun showRows(items: List<HomeworkWrongQuestionDisplayItem>) {
        rows.removeAllViews()
        for (item in items) {
            rows.addView(CheckBox(context).apply {
                text = context.getString(R.string.wrong_question_row, item.questionNumber, item.content ?: "")
                isChecked = item.isWrong
                minHeight = ViewUtil.dp2px(context, 40f) // room to press a row
                // In a CheckBox's click listener isChecked is already the new state after the tap.
                setOnClickListener { viewModel.toggleWrongItemLocally(item.questionId, isChecked, item.questionNumber) }
            })
        }
        // The count comes from the view model, not from items, so it reflects local toggles as
        // well.
        count.text = context.getString(R.string.wrong_question_count, viewModel.getMarkedWrongCount())
    }
}
