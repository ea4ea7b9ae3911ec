/*
 * Builds the homework evaluation panel from one shared layout and adapts its close icon, title,
 * background and keyboard handling to a phone-dialog or tablet-embedded mode. Everything the
 * teacher enters (grade, score, comment, images, revision flag, peer-public flag, skip-next) is
 * written straight into fields of the host CheckHomeWorkActivity, and the panel's emptiness checks
 * read those same fields back. Template dimensions arrive through a HomeworkEvaluateViewModel
 * observer, get overlaid with locally saved ratings, and then absorb any pending ratings JSON
 * received from the web page. In tablet mode a debounced global-layout listener lifts the send bar
 * above the soft keyboard, and touch dispatch hides the keyboard after a tap outside the focused
 * field.
 */
package cn.briretix.yxt.homework.evaluate

import android.content.Intent
import android.graphics.Rect
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.commonui.dialog.DialogUtil
import cn.briretix.yxt.commonui.dialog.middle.RecallTestDialog
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.homework.CheckHomeWorkActivity
import cn.briretix.yxt.homework.R
import cn.briretix.yxt.homework.util.ZySpUtil
import cn.briretix.yxt.http.api.response.GetTemplateResp
import cn.briretix.yxt.util.array.ArrayUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.system.NetworkUtils
import cn.briretix.yxt.util.system.SoftKeyboardUtil
import java.util.function.BooleanSupplier
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 作业评价面板：共用评价面板 XML，按嵌入模式调整布局。
 *
 * - [EmbedMode.PAD_EMBEDDED]：平板嵌入，软键盘弹出时调整发送条底部间距。
 * - [EmbedMode.PHONE_DIALOG]：手机端，关闭未保存内容时弹出提示。
 */
class HomeworkEvaluatePanel(
    private val mActivity: CheckHomeWorkActivity,
    private val embedMode: EmbedMode,
) : FrameLayout(mActivity) {

    enum class EmbedMode {
        PHONE_DIALOG,
        PAD_EMBEDDED,
    }

    /**
     * Send bar whose bottom margin is raised in tablet mode so it stays above the soft keyboard.
     */
    private val mSendBar: View
    /**
     * Bottom margin from the inflated XML, or 0 without margin params; every keyboard offset is
     * added to this baseline, and it is restored on detach.
     */
    private val sendBarOriginalBottomMargin: Int
    private val mEvaluateMedalView: EvaluateMedalView
    private val mEvaluateScoreView: EvaluateScoreView
    private val mEvaluateCommentView: EvaluateCommentView
    private val mEvaluateReviseView: EvaluateReviseView
    private val mPeerPublicRow: View
    private val mPeerPublicCheck: ImageView
    private val mEvaluateTemplate: RecyclerView
    private val mImageEvaluateSkipNext: ImageView
    private val mSend: TextView
    private val mEvaluateTemplateAdapter: EvaluateTemplateAdapter

    private var listener: EvaluateDialogOnClickBridge? = null
    /**
     * Skip-next checkbox state, persisted through ZySpUtil on every toggle and reread from it when
     * options are resynced.
     */
    private var nextSkip = false
    private var mHomeworkEvaluateViewModel: HomeworkEvaluateViewModel? = null
    /**
     * Locally saved dimension values; while non-null, server template dimensions are overlaid with
     * them by name before display.
     */
    private var mPlistTemplateDimensions: List<GetTemplateResp.PlistTemplateDimensions>? = null
    /**
     * Ratings JSON from the web that waits here until the template list has loaded, so its ratings
     * have rows to merge into.
     */
    private var pendingAppraiseSyncJson: String? = null
    /**
     * EditText that held focus when an outside tap began; the keyboard is only hidden for it when
     * that gesture ends.
     */
    private var pendingHideKeyboardFocus: EditText? = null

    /**
     * Null means no margin has been applied since attach, which forces the first layout pass to
     * apply one even if the value seems unchanged.
     */
    private var lastAppliedSendBarBottomMargin: Int? = null

    /**
     * Consulted by the send timeout; the default always re-enables the send button.
     */
    private var visibilityChecker: () -> Boolean = { true }

    /** 关闭按钮实际执行的移除逻辑，由宿主注入。 */
    var dismissRunnable: Runnable = Runnable { }

    /**
     * Assignment order matters: every val view must be found before use, and mSend is assigned
     * before initSendBtn attaches its click handler.
     */
    init {
        LayoutInflater.from(context).inflate(
            R.layout.evaluate_dialog_layout_evaluate_homework,
            this,
            true,
        )
        mSendBar = findViewById(R.id.ll_evaluate_single_send)
        val sendLp = mSendBar.layoutParams as? ViewGroup.MarginLayoutParams
        // Captured before any keyboard adjustment runs, so it always holds the untouched XML
        // value.
        sendBarOriginalBottomMargin = sendLp?.bottomMargin ?: 0

        mEvaluateMedalView = findViewById(R.id.evaluate_medal_view)
        mEvaluateScoreView = findViewById(R.id.evaluate_score_view)
        mEvaluateCommentView = findViewById(R.id.evaluate_comment_view)
        mEvaluateReviseView = findViewById(R.id.evaluate_revise_view)
        mPeerPublicRow = findViewById(R.id.rl_evaluate_peer_public)
        mPeerPublicCheck = findViewById(R.id.image_evaluate_peer_public)
        mEvaluateTemplate = findViewById(R.id.evaluate_template_rv)

        nextSkip = ZySpUtil.getIsSkipInfo()
        // Medal choices go straight into the activity's grade fields, where isEvaluateGradeEmpty
        // later reads them.
        mEvaluateMedalView.setOnGradeListener { grade, gradeScore ->
            mActivity.grade = grade
            mActivity.gradeScore = gradeScore
        }
        mEvaluateScoreView.setActivity(mActivity)
        mEvaluateCommentView.setActivity(mActivity)
        mEvaluateReviseView.setListener {
            mActivity.revisionLabel = !mActivity.revisionLabel
            YXTLog.i(TAG, "toggle revisionLabel=${mActivity.revisionLabel}")
        }
        mImageEvaluateSkipNext = findViewById(R.id.image_evaluate_skip_next)
        mImageEvaluateSkipNext.setImageResource(if (nextSkip) R.drawable.ic_square_selected else R.drawable.ic_square_normal)
        mImageEvaluateSkipNext.setOnClickListener {
            nextSkip = !nextSkip
            ZySpUtil.saveIsSkipInfo(nextSkip)
            mImageEvaluateSkipNext.setImageResource(if (nextSkip) R.drawable.ic_square_selected else R.drawable.ic_square_normal)
        }

        applyCloseIconStyle()
        applyEvaluateTitleVisibility()
        applyEmbedPanelBackground()
        initCloseBtn()
        mSend = findViewById(R.id.tv_evaluate_send)
        initSendBtn()
        mEvaluateTemplateAdapter = EvaluateTemplateAdapter(context)
        mEvaluateTemplate.layoutManager = LinearLayoutManager(context)
        mEvaluateTemplate.adapter = mEvaluateTemplateAdapter
    }

    fun setVisibilityChecker(supplier: BooleanSupplier) {
        // The Java supplier is wrapped so the send timeout can call it like a Kotlin function.
        visibilityChecker = { supplier.asBoolean }
    }

    private val keyboardLayoutRunnable = Runnable { updatePadKeyboardLayout() }

    /**
     * Debounces layout bursts: each call drops the pending run and reposts it 100 ms later, so a
     * run of global layouts during keyboard animation produces one update.
     */
    private fun schedulePadKeyboardLayout() {
        removeCallbacks(keyboardLayoutRunnable)
        postDelayed(keyboardLayoutRunnable, 100)
    }

    private val keyboardLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        schedulePadKeyboardLayout()
    }

    /**
     * Runs only in tablet mode while attached, because the listener lives on the activity decor
     * view and may still fire around detach.
     */
    private fun updatePadKeyboardLayout() {
        if (embedMode != EmbedMode.PAD_EMBEDDED || !isAttachedToWindow) return

        val decorView = mActivity.window.decorView
        val visibleFrame = Rect()
        decorView.getWindowVisibleDisplayFrame(visibleFrame)
        // Keyboard detection heuristic: with a decor height of 2000 px, a visible frame of 1500 px
        // is under 1600 (80%), so the keyboard counts as shown.
        val softKeyboardVisible = visibleFrame.height() < decorView.height * 0.8
        val focus = mActivity.currentFocus
        // The bar is only lifted when the keyboard was opened by a field inside this panel;
        // keyboard use elsewhere in the activity leaves the baseline.
        val targetMargin = if (softKeyboardVisible && focus != null && focus.isDescendantOf(this)) {
            sendBarOriginalBottomMargin + sendBarKeyboardMargin(decorView, visibleFrame, focus)
        } else {
            sendBarOriginalBottomMargin
        }
        val last = lastAppliedSendBarBottomMargin
        // Skips relayout when the target equals the last applied margin, which stops this update
        // from feeding its own layout listener in a loop.
        if (last != null && targetMargin == last) return
        applySendBarBottomMargin(targetMargin)
    }

    /**
     * Returns how far the panel bottom sits below the lower of the keyboard top and the focused
     * field's bottom, in screen pixels.
     */
    private fun sendBarKeyboardMargin(
        decorView: View,
        visibleFrame: Rect,
        focus: View,
    ): Int {
        val focusRect = Rect()
        focus.getGlobalVisibleRect(focusRect)
        val screenLoc = IntArray(2).also { decorView.getLocationOnScreen(it) }
        val visibleBottomOnScreen = screenLoc[1] + visibleFrame.bottom
        val locPanel = IntArray(2).also { getLocationOnScreen(it) }
        val panelBottom = locPanel[1] + height
        // A focused field lying below the keyboard top pushes the reference down. Example: panel
        // bottom 1900, keyboard top 1200, field bottom 1100 gives a margin of 700; with a field
        // bottom of 1300 it gives 600.
        val effectiveBottom = maxOf(visibleBottomOnScreen, focusRect.bottom)
        // If the panel already ends above the keyboard the difference is negative and is clamped
        // to 0.
        val margin = (panelBottom - effectiveBottom).coerceAtLeast(0)
        YXTLog.i(TAG, "pad keyboard margin=$margin panelBottom=$panelBottom keyboardTop=$visibleBottomOnScreen focusBottom=${focusRect.bottom}")
        return margin
    }

    private fun applySendBarBottomMargin(bottomMargin: Int) {
        // Without margin params there is nothing to adjust, and lastApplied stays unchanged.
        val sendLp = mSendBar.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        if (sendLp.bottomMargin == bottomMargin) {
            // Records the value even without a change so later passes with the same target return
            // early.
            lastAppliedSendBarBottomMargin = bottomMargin
            return
        }
        // The focused field is captured before the relayout because changing layout params can
        // drop focus.
        val focusEdit = mActivity.currentFocus as? EditText
        sendLp.bottomMargin = bottomMargin
        mSendBar.layoutParams = sendLp
        lastAppliedSendBarBottomMargin = bottomMargin
        if (focusEdit != null && focusEdit.isDescendantOf(this)) {
            focusEdit.post {
                // Focus is restored on the next frame only if nothing else took it meanwhile and
                // the field is still attached.
                if (focusEdit.isAttachedToWindow && mActivity.currentFocus == null) {
                    focusEdit.requestFocus()
                    YXTLog.i(TAG, "restore focus after send bar layout")
                }
            }
        }
    }

    /**
     * Walks up the parent chain; it also returns true for the parent itself.
     */
    private fun View.isDescendantOf(parent: View): Boolean {
        var current: View? = this
        while (current != null) {
            if (current == parent) return true
            current = current.parent as? View
        }
        return false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (embedMode == EmbedMode.PAD_EMBEDDED) {
            // The listener goes on the activity decor view rather than this view, because the
            // keyboard resizes the whole window.
            mActivity.window.decorView.viewTreeObserver.addOnGlobalLayoutListener(keyboardLayoutListener)
            // One run right after attach covers a keyboard that was already open.
            schedulePadKeyboardLayout()
        }
    }

    override fun onDetachedFromWindow() {
        // Teardown mirrors attach: it cancels the pending run, removes the decor listener, puts
        // back the XML margin and clears lastApplied so the next attach starts fresh.
        if (embedMode == EmbedMode.PAD_EMBEDDED) {
            removeCallbacks(keyboardLayoutRunnable)
            mActivity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(keyboardLayoutListener)
            applySendBarBottomMargin(sendBarOriginalBottomMargin)
            lastAppliedSendBarBottomMargin = null
        }
        super.onDetachedFromWindow()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The focused field is recorded before children see ACTION_DOWN, so a tap that moves focus
        // is still judged against the old field.
        if (embedMode == EmbedMode.PAD_EMBEDDED && ev.actionMasked == MotionEvent.ACTION_DOWN) {
            noteMaybeHideKeyboardFromOutsideTap(ev)
        }
        val handled = super.dispatchTouchEvent(ev)
        // Hiding is deferred until after children finish the gesture, so the tapped control's
        // click still runs while the field keeps focus.
        if (embedMode == EmbedMode.PAD_EMBEDDED &&
            (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL)
        ) {
            flushHideKeyboardFromOutsideTap()
        }
        return handled
    }

    private fun applyCloseIconStyle() {
        val btn = findViewById<RelativeLayout?>(R.id.rl_evaluate_close) ?: return
        val icon = btn.getChildAt(0) as? ImageView ?: return
        if (embedMode == EmbedMode.PAD_EMBEDDED) {
            icon.setImageResource(R.drawable.evaluate_close)
        } else {
            icon.setImageResource(R.drawable.close)
        }
    }

    private fun applyEmbedPanelBackground() {
        // Child 0 is the root view inflated from the layout in init.
        val panel = getChildAt(0) ?: return
        if (embedMode == EmbedMode.PAD_EMBEDDED) {
            panel.setBackgroundResource(R.drawable.evaluate_dialog_panel_bg)
        } else {
            panel.setBackgroundColor(context.getColor(R.color.white))
        }
    }

    private fun applyEvaluateTitleVisibility() {
        // If either title view is missing, neither visibility changes.
        val titlePad = findViewById<TextView?>(R.id.tv_evaluate_title_pad) ?: return
        val titlePhone = findViewById<TextView?>(R.id.tv_evaluate_title_phone) ?: return
        if (embedMode == EmbedMode.PAD_EMBEDDED) {
            titlePad.visibility = View.VISIBLE
            titlePhone.visibility = View.GONE
        } else {
            titlePad.visibility = View.GONE
            titlePhone.visibility = View.VISIBLE
        }
    }

    private fun initCloseBtn() {
        findViewById<RelativeLayout?>(R.id.rl_evaluate_close)?.setOnClickListener {
            SoftKeyboardUtil.closeSoftKeyboard(context)
            // Closing with nothing entered and no template ratings notifies the listener with
            // onCancel. With content, the phone mode asks first, while the tablet mode dismisses
            // directly without calling onCancel.
            if (isEvaluateEmpty(false) && mEvaluateTemplateAdapter.isRatingsEmpty()) {
                listener?.onCancel()
                dismissRunnable.run()
            } else {
                if (embedMode == EmbedMode.PHONE_DIALOG) {
                    showSaveTip()
                } else {
                    dismissRunnable.run()
                }
            }
        }
    }

    /**
     * Left button keeps editing; right button discards by cancelling and running the host's
     * dismiss logic.
     */
    private fun showSaveTip() {
        val dialog = RecallTestDialog(
            context,
            context.getString(R.string.tip),
            context.getString(R.string.no_save_close),
            context.getString(R.string.continue_edit),
            context.getString(R.string.general_close),
        )
        dialog.setListener(object : RecallTestDialog.OnClickListener {
            override fun onLeftClick() {
                dialog.dismiss()
            }

            override fun onRightClick() {
                dialog.dismiss()
                listener?.onCancel()
                dismissRunnable.run()
            }
        })
        dialog.show()
        // Tapping outside the tip cannot dismiss it, so the user must choose one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false)
    }

    private fun initSendBtn() {
        mSend.setOnClickListener {
            // The send check treats score differently from the close check; see isScoreEmpty.
            if (isEvaluateEmpty(true)) {
                ToastUtil.showToastDialog(context, R.string.no_content)
            } else {
                // Every template dimension must be rated before sending; otherwise the user gets a
                // toast and nothing is sent.
                if (!mEvaluateTemplateAdapter.isAllRatingsFinished()) {
                    ToastUtil.showToastDialog(context, R.string.evaluate_no_dimensions)
                    val first = mEvaluateTemplateAdapter.getFirstUnratedPosition()
                    if (first != -1) {
                        mEvaluateTemplate.post { }
                    }
                    return@setOnClickListener
                }
                if (!NetworkUtils.isNetworkConnected(context)) {
                    DialogUtil.showConfirmDialog(context, R.string.tip, R.string.network_failed)
                } else {
                    // With no listener set, the tap does nothing.
                    listener?.let {
                        // The button is disabled during upload; restoreSendButtonState re-enables
                        // it early, and otherwise this 3 s fallback does, but only while
                        // visibilityChecker reports true.
                        mSend.isClickable = false
                        val imagePaths = mEvaluateCommentView.localImage
                        it.onSend(imagePaths)
                        mSend.postDelayed({
                            if (visibilityChecker()) {
                                YXTLog.e(TAG, "Upload timeout or failed, restore button state")
                                mSend.isClickable = true
                            }
                        }, 3000)
                    }
                }
            }
        }
    }

    /**
     * pad 嵌入评价面板：只记录点击，不在 dispatch 阶段关闭键盘。
     */
    fun noteMaybeHideKeyboardFromOutsideTap(ev: MotionEvent) {
        // Without a focused EditText any earlier pending field is dropped, so a later flush does
        // nothing.
        val focus = mActivity.currentFocus as? EditText ?: run {
            pendingHideKeyboardFocus = null
            return
        }
        pendingHideKeyboardFocus = if (isTouchOutsideView(focus, ev)) focus else null
    }

    /**
     * Pending state is cleared before acting, so one gesture hides the keyboard at most once.
     */
    fun flushHideKeyboardFromOutsideTap() {
        val focus = pendingHideKeyboardFocus ?: return
        pendingHideKeyboardFocus = null
        // If the tap moved focus to another EditText, the keyboard stays open for it; otherwise
        // the recorded field loses focus and the keyboard closes.
        if (mActivity.currentFocus !is EditText || mActivity.currentFocus === focus) {
            SoftKeyboardUtil.closeSoftKeyboard(mActivity, focus)
            focus.clearFocus()
        }
    }

    /**
     * Combined entry for hosts that route raw touch events here instead of through
     * dispatchTouchEvent.
     */
    fun maybeHideKeyboardFromOutsideTap(ev: MotionEvent) {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> noteMaybeHideKeyboardFromOutsideTap(ev)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> flushHideKeyboardFromOutsideTap()
        }
    }

    /**
     * Compares raw screen coordinates with the view's on-screen bounds, with edges counting as
     * inside. Example: a view at (100,200) sized 300×50 covers x 100–400 and y 200–250, so a tap
     * at y=260 is outside.
     */
    private fun isTouchOutsideView(view: View, event: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val x = event.rawX
        val y = event.rawY
        val left = location[0]
        val top = location[1]
        val right = left + view.width
        val bottom = top + view.height
        return x < left || x > right || y < top || y > bottom
    }

    private fun updateTemplate(data: List<GetTemplateResp.TemplateDimensions>?) {
        // Clearing first means a null response leaves an empty list, and the pending web ratings
        // merge into whatever was set.
        mEvaluateTemplateAdapter.clearItems()
        if (data != null) {
            mEvaluateTemplateAdapter.setItems(data)
        }
        mergePendingAppraiseSyncTemplateIfAny()
    }

    fun clearAll() {
        mEvaluateMedalView.clearAll()
        mEvaluateScoreView.clear()
        mEvaluateCommentView.clearAll()
        // An empty grade is what isEvaluateGradeEmpty treats as no grade.
        mActivity.grade = ""
    }

    fun initData() {
        mEvaluateMedalView.initData(mActivity.grade)
    }

    fun init(
        comment: String?,
        imagePaths: List<String>?,
        rootPath: String?,
        dimensions: List<GetTemplateResp.PlistTemplateDimensions>?,
    ) {
        mEvaluateMedalView.init(mActivity.evaluate_label2)
        mEvaluateScoreView.init()
        mEvaluateCommentView.init(comment, imagePaths, rootPath)
        bindReviseViewFromActivity()
        syncPeerPublicFromActivity()
        this.mPlistTemplateDimensions = dimensions
        initEvaluateTemplateData()
        // With pending web data the widgets are refreshed from the activity right away, while the
        // template ratings merge waits for the template to load.
        if (!pendingAppraiseSyncJson.isNullOrBlank()) {
            refreshEvaluateWidgetsFromActivity()
        }
    }

    fun initEvaluateTemplateData() {
        // The ViewModel is scoped to the activity, so this panel shares the template state held
        // there.
        mHomeworkEvaluateViewModel = ViewModelProvider(mActivity).get(HomeworkEvaluateViewModel::class.java)
        mHomeworkEvaluateViewModel?.mHomeworkTemplate?.observe(mActivity) { resp ->
            if (resp == null) {
                YXTLog.e(TAG, "resp is null")
            } else if (mPlistTemplateDimensions != null) {
                // Saved local dimensions win over server values for names present in both.
                updateTemplate(syncTemplateDimensionsData(resp.getDimensions()))
            } else {
                updateTemplate(resp.getDimensions())
            }
        }
    }

    /** 从 [mActivity] 同步三项评价选项到面板 UI。 */
    fun syncAppraiseOptionWidgetsFromActivity() {
        bindReviseViewFromActivity()
        nextSkip = ZySpUtil.getIsSkipInfo()
        mImageEvaluateSkipNext.setImageResource(
            if (nextSkip) R.drawable.ic_square_selected else R.drawable.ic_square_normal,
        )
        syncPeerPublicFromActivity()
    }

    fun setPendingAppraiseSyncFromWeb(json: String?) {
        pendingAppraiseSyncJson = json
    }

    /** 模板加载后合并待同步的 templateRatings，并刷新评价控件。 */
    private fun mergePendingAppraiseSyncTemplateIfAny() {
        // Without pending JSON nothing is merged or refreshed.
        val json = pendingAppraiseSyncJson ?: return
        try {
            val obj = JSONObject(json)
            mEvaluateTemplateAdapter.mergeWebTemplateRatings(obj.optJSONArray("templateRatings"))
        } catch (e: Exception) {
            YXTLog.e(TAG, "mergePendingAppraiseSyncTemplateIfAny: $e")
        }
        pendingAppraiseSyncJson = null
        refreshEvaluateWidgetsFromActivity()
    }

    fun refreshEvaluateWidgetsFromActivity() {
        mEvaluateMedalView.initData(mActivity.grade)
        mEvaluateMedalView.init(mActivity.evaluate_label2)
        mEvaluateScoreView.init()
        // A non-empty ss_something takes precedence; only when it is null or empty does
        // evaluate_comment fill the comment box.
        val comment = mActivity.ss_something?.takeIf { it.isNotEmpty() } ?: mActivity.evaluate_comment
        mEvaluateCommentView.init(
            comment,
            mActivity.getEvaluateImagePathsCopy(),
            mActivity.getHomeworkAnnotationRootPath(),
        )
        syncAppraiseOptionWidgetsFromActivity()
    }

    private fun syncPeerPublicFromActivity() {
        // Each call replaces the click listener, and a null activity value is treated as unchecked
        // both when drawing and when toggling.
        mPeerPublicRow.visibility = View.VISIBLE
        bindPeerPublicCheck(mActivity.peerPublic ?: false)
        mPeerPublicCheck.setOnClickListener {
            val next = !(mActivity.peerPublic ?: false)
            mActivity.peerPublic = next
            bindPeerPublicCheck(next)
            YXTLog.i(TAG, "peerPublic check=$next")
        }
        YXTLog.i(TAG, "peerPublic row value=${mActivity.peerPublic}")
    }

    private fun bindPeerPublicCheck(checked: Boolean) {
        mPeerPublicCheck.setImageResource(
            if (checked) R.drawable.ic_square_selected else R.drawable.ic_square_normal,
        )
    }

    /** 收集评价图片路径，为空时返回空列表。 */
    fun collectEvaluateImagePaths(): List<String> {
        return mEvaluateCommentView.localImage ?: emptyList()
    }

    /** 供 H5 使用，每项仅保留 ratingName 与 comment。 */
    @Throws(JSONException::class)
    fun buildTemplateRatingsJsonForWeb(): JSONArray {
        // Entries that are not JSON objects are skipped, and a missing key becomes an empty string
        // through optString.
        val source = mEvaluateTemplateAdapter.getEvaluateTemplateList()
        val result = JSONArray()
        for (i in 0 until source.length()) {
            val obj = source.optJSONObject(i) ?: continue
            val item = JSONObject()
            item.put("ratingName", obj.optString("ratingName"))
            item.put("comment", obj.optString("comment"))
            result.put(item)
        }
        return result
    }

    /**
     * Mutates the given dimension objects in place and returns the same list; with either side
     * null the input is returned unchanged.
     */
    fun syncTemplateDimensionsData(
        templateDimensions: List<GetTemplateResp.TemplateDimensions>?,
    ): List<GetTemplateResp.TemplateDimensions>? {
        val plist = mPlistTemplateDimensions
        if (templateDimensions == null || plist == null) return templateDimensions

        val map = hashMapOf<String?, GetTemplateResp.PlistTemplateDimensions>()
        for (dim in plist) {
            // Names are keys, so with duplicate names in the local list the last one wins.
            map[dim.getName()] = dim
        }
        for (dim in templateDimensions) {
            val local = map[dim.getName()]
            // Server dimensions with no local match keep their server values.
            if (local != null) {
                dim.setComment(local.getComment())
                dim.setRatingName(local.getRatingName())
                dim.setScore(local.getScore())
            }
        }
        return templateDimensions
    }

    fun setEvaluateClickListener(l: EvaluateDialogOnClickBridge?) {
        listener = l
    }

    fun refreshScoreFromAccuracy() {
        mEvaluateScoreView.refreshScoreFromAccuracy()
    }

    fun setTotalScore(totalScore: Int) {
        mEvaluateScoreView.setTotalScore(totalScore)
    }

    fun setAnswerSheetTotalScore(totalScore: Float) {
        mEvaluateScoreView.setAnswerSheetTotalScore(totalScore)
    }

    fun setAnswerSheetStudentScore(studentScore: Float) {
        mEvaluateScoreView.setAnswerSheetStudentScore(studentScore)
    }

    fun onProcessResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mEvaluateCommentView.onProcessResult(requestCode, resultCode, data)
    }

    fun setReviseViewStatus(revisionLabel: Boolean, isZyj: Boolean?) {
        applyReviseMode(revisionLabel, isZyj)
    }

    private fun bindReviseViewFromActivity() {
        applyReviseMode(mActivity.revisionLabel, mActivity.isZyj)
    }

    private fun applyReviseMode(status: Boolean, isZyj: Boolean?) {
        // Visibility always comes from the activity's workSetRevision flag, while the checked
        // state comes from the caller.
        val reviseVisible = mActivity.workSetRevision
        mEvaluateReviseView.applyMode(reviseVisible, status)
        mEvaluateReviseView.setZyj(isZyj)
    }

    fun setHomeworkTemplate(homeworkId: String?) {
        // A request is only made once initEvaluateTemplateData has created the ViewModel; before
        // that the safe call skips it.
        if (homeworkId == null) return
        mHomeworkEvaluateViewModel?.getHomeworkTemplate(mActivity, homeworkId)
    }

    fun getEvaluateTemplateList(): JSONArray = mEvaluateTemplateAdapter.getEvaluateTemplateList()

    /**
     * Content counts as present if any of grade, comment, images or score is non-empty.
     */
    private fun isEvaluateEmpty(isSend: Boolean): Boolean {
        val isGradeEmpty = isEvaluateGradeEmpty()
        val isCommentEmpty = isEvaluateCommentEmpty()
        val isImageEmpty = isEvaluateImagesEmpty()
        val isScoreEmpty = isScoreEmpty(isSend)
        return isCommentEmpty && isGradeEmpty && isImageEmpty && isScoreEmpty
    }

    private fun isEvaluateCommentEmpty(): Boolean = TextUtils.isEmpty(mActivity.ss_something)

    private fun isEvaluateGradeEmpty(): Boolean =
        "-" == mActivity.grade || TextUtils.isEmpty(mActivity.grade)

    private fun isEvaluateImagesEmpty(): Boolean =
        ArrayUtil.isEmpty(mEvaluateCommentView.localImage)

    /**
     * On send, an enabled scoreLabel always counts as content. On close it counts as empty, so
     * with scoreLabel true and ss_score "85" sending sees a score but closing does not ask to
     * save.
     */
    private fun isScoreEmpty(isSend: Boolean): Boolean {
        if (isSend) {
            return !mActivity.scoreLabel && isEvaluateScoreEmpty()
        }
        return if (mActivity.scoreLabel) true else isEvaluateScoreEmpty()
    }

    private fun isEvaluateScoreEmpty(): Boolean = TextUtils.isEmpty(mActivity.ss_score)

    /**
     * Called by the host after upload finishes, ahead of the 3 s fallback in initSendBtn.
     */
    fun restoreSendButtonState() {
        mSend.isClickable = true
        YXTLog.i(TAG, "Send button state restored")
    }

    companion object {
        private val TAG = HomeworkEvaluatePanel::class.java.canonicalName
    }
}
