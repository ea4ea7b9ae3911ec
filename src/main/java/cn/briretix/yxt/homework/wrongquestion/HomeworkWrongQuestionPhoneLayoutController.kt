package cn.briretix.yxt.homework.wrongquestion

import android.view.View
import android.widget.FrameLayout
import cn.briretix.yxt.homework.CheckHomeWorkActivity
import cn.briretix.yxt.homework.R

/**
 * On the phone the panel takes the lower part of the marking screen (compact mode): it goes into
 * the screen's bottom host, which shows while the panel is open.
 */
class HomeworkWrongQuestionPhoneLayoutController(private val activity: CheckHomeWorkActivity) {

    private val host: FrameLayout = activity.findViewById(R.id.wrong_question_phone_host)
    private var compact = false

    fun isCompactMode(): Boolean = compact

    fun enterPanelMode(panel: HomeworkWrongQuestionPanel, state: HomeworkWrongQuestionPanelState) {
        if (panel.parent == null) {
            host.addView(panel, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
        host.visibility = View.VISIBLE
        compact = state != HomeworkWrongQuestionPanelState.CLOSED
    }

    fun exitPanelMode() {
        host.visibility = View.GONE
        compact = false
    }
}
