/*
 * Creates and drives the wrong-question panel for CheckHomeWorkActivity: a sidebar on pads and a
 * bottom-sheet layout otherwise, chosen by DeviceUtil.isPad(). init must run first. It fills only
 * the pad fields or only the phone fields, and none at all when the feature is hidden, so later
 * calls meet nulls and return early. Showing the panel first asks the activity to close its
 * evaluation UI, then makes the host visible and sets the panel state. Panel state changes go to
 * the activity and, on phones, back to the layout controller. togglePanel uses isPanelOpen to
 * choose between closing and showing.
 */
package cn.briretix.yxt.homework.wrongquestion

import android.view.View
import android.widget.FrameLayout
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.homework.CheckHomeWorkActivity
import cn.briretix.yxt.homework.R
import cn.briretix.yxt.util.system.DeviceUtil

/**
 * 作业错题功能协调层：按平板/手机分别初始化错题面板，并控制其显示与关闭。
 */
class HomeworkWrongQuestionCoordinator(private val activity: CheckHomeWorkActivity) {

    /**
     * On pads, this host's visibility and width stand for the open or closed sidebar.
     */
    private var padSidebarHost: FrameLayout? = null
    private var phoneLayoutController: HomeworkWrongQuestionPhoneLayoutController? = null
    /**
     * Readable outside the class, but set only by the init paths.
     */
    var padPanel: HomeworkWrongQuestionPanel? = null
        private set
    var phonePanel: HomeworkWrongQuestionPanel? = null
        private set

    fun init() {
        // When the feature is hidden, no panel is created, and later calls act on null fields.
        if (!isFeatureVisible()) return
        if (DeviceUtil.isPad()) {
            initPadSidebar()
        } else {
            initPhoneEmbedded()
        }
    }

    fun isFeatureVisible(): Boolean = HomeworkWrongQuestionFeature.shouldShowFeature(
        activity.isMiniBookAnnotation,
        activity.isNoEvaluationAnnotation,
        activity.isAnswerPiZhuAnnotation
    )

    fun isPanelOpen(): Boolean {
        // While the feature is hidden, the panel counts as closed whatever its fields say.
        if (!isFeatureVisible()) return false
        return if (DeviceUtil.isPad()) {
            padSidebarHost?.visibility == View.VISIBLE &&
                padPanel?.isExpanded() == true
        } else {
            // On phones, the panel counts as open only when the controller is in compact mode and
            // the panel is expanded.
            phoneLayoutController?.isCompactMode() == true &&
                phonePanel?.isExpanded() == true
        }
    }

    fun showPanel(state: HomeworkWrongQuestionPanelState) {
        if (!isFeatureVisible()) return
        // CLOSED is not a show request; closing goes through closePanel.
        if (state == HomeworkWrongQuestionPanelState.CLOSED) return
        // The evaluation UI is closed before the panel opens, so the two are not shown at once.
        activity.closeEvaluateUiForWrongQuestionMutualExclusion()
        if (DeviceUtil.isPad()) {
            showPadPanel(state)
        } else {
            showPhonePanel(state)
        }
    }

    /**
     * Feature visibility is not checked here. With null fields, the safe calls do nothing.
     */
    fun closePanel() {
        if (DeviceUtil.isPad()) {
            collapsePadSidebar()
        } else {
            phonePanel?.setPanelState(HomeworkWrongQuestionPanelState.CLOSED)
            phoneLayoutController?.exitPanelMode()
        }
    }

    fun togglePanel(preferredState: HomeworkWrongQuestionPanelState) {
        if (isPanelOpen()) {
            closePanel()
        } else {
            showPanel(preferredState)
        }
    }

    private fun initPadSidebar() {
        // If the host view is missing, the method returns before a panel is built, leaving
        // padPanel null.
        padSidebarHost = activity.findViewById<FrameLayout>(R.id.wrong_question_sidebar_host) ?: return
        val panel = HomeworkWrongQuestionPanel(activity, HomeworkWrongQuestionPanel.EmbedMode.PAD_EMBEDDED)
        padPanel = panel
        // Dismissal goes through closePanel, so the host is hidden and shrunk as well as the panel
        // closed.
        panel.setDismissRunnable { closePanel() }
        panel.setOnPanelStateChanged { state ->
            activity.onWrongQuestionPanelStateChanged(state)
        }
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // The panel fills the host, so the host's width sets the panel's width.
        padSidebarHost?.addView(panel, params)
    }

    private fun initPhoneEmbedded() {
        // The phone panel is not added to any view here; the controller receives it in
        // enterPanelMode.
        phoneLayoutController = HomeworkWrongQuestionPhoneLayoutController(activity)
        val panel = HomeworkWrongQuestionPanel(activity, HomeworkWrongQuestionPanel.EmbedMode.PHONE_BOTTOM_SHEET)
        phonePanel = panel
        panel.setDismissRunnable { closePanel() }
        panel.setOnPanelStateChanged { state ->
            activity.onWrongQuestionPanelStateChanged(state)
            onPhonePanelStateChanged(state)
        }
    }

    private fun showPadPanel(state: HomeworkWrongQuestionPanelState) {
        val host = padSidebarHost ?: return
        val panel = padPanel ?: return
        host.visibility = View.VISIBLE
        // The sidebar opens at 296dp, and collapsePadSidebar sets it back to 0.
        updatePadSidebarWidthPx(ViewUtil.dp2px(activity, 296f))
        panel.setPanelState(state)
    }

    private fun showPhonePanel(state: HomeworkWrongQuestionPanelState) {
        val panel = phonePanel ?: return
        val ctrl = phoneLayoutController ?: return
        ctrl.enterPanelMode(panel, state)
        panel.setPanelState(state)
    }

    private fun onPhonePanelStateChanged(state: HomeworkWrongQuestionPanelState) {
        val ctrl = phoneLayoutController ?: return
        val panel = phonePanel ?: return
        // Layout is refreshed only while the panel is already compact and expanded, so state
        // changes while closing do not re-enter panel mode.
        if (!ctrl.isCompactMode() || !panel.isExpanded()) return
        when (state) {
            // GUIDE and LIST are passed back to the controller so it can lay out for the new
            // state; other states are ignored.
            HomeworkWrongQuestionPanelState.GUIDE -> ctrl.enterPanelMode(panel, HomeworkWrongQuestionPanelState.GUIDE)
            HomeworkWrongQuestionPanelState.LIST -> ctrl.enterPanelMode(panel, HomeworkWrongQuestionPanelState.LIST)
            else -> Unit
        }
    }

    private fun collapsePadSidebar() {
        padPanel?.setPanelState(HomeworkWrongQuestionPanelState.CLOSED)
        // The host is hidden and its width set to 0, matching what showPadPanel undoes.
        padSidebarHost?.visibility = View.GONE
        updatePadSidebarWidthPx(0)
    }

    private fun updatePadSidebarWidthPx(widthPx: Int) {
        val host = padSidebarHost ?: return
        // Assigning layoutParams again makes the view lay out with the new width.
        host.layoutParams = host.layoutParams.apply { width = widthPx }
    }
}
