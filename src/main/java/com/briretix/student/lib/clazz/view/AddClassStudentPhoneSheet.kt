/*
 * Shows the add-class-member phone search form in a bottom sheet whose top edge stays fixed and
 * whose height shrinks while the soft keyboard is open. The init block sizes the content to a
 * resting height with a matching top margin, attaches it and builds a global layout listener.
 * show() then stretches the sheet to full height, pads for the status bar, registers the listener
 * and focuses the keyword field. Touches outside the keyword field close the keyboard, and outside
 * taps never dismiss the sheet. Dismissing removes the listener and cancels the form.
 */
package com.briretix.student.lib.clazz.view

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.system.SoftKeyboardUtil

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import com.briretix.student.lib.R

/**
 * 添加班级成员-手机号搜索结果弹窗。
 */
class AddClassStudentPhoneSheet(
    context: Context,
    groupId: Int,
    alreadyIds: Collection<Int>,
    onAdded: Runnable,
    private val onBack: Runnable?
) : BottomSheetDialog(context) {

    private val form: AddClassStudentForm
    private val restingHeight: Int
    private val minHeight: Int
    /**
     * -1 means not yet measured; the first layout with a positive container height sets it once,
     * so the top edge does not move when the keyboard opens.
     */
    private var lockedTop: Int = -1

    /**
     * Kept in a field so show() can register it and the dismiss listener can remove it.
     */
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    init {
        val metrics = context.resources.displayMetrics
        val statusHeight = (24 * metrics.density).toInt()
        // For example, with heightPixels 2400 and density 3, the target is 2400 * 710 / 852 =
        // 2000, and the cap is 2400 - 72 = 2328, so restingHeight is 2000 and topMargin below is
        // 400.
        val targetDialogHeight = (metrics.heightPixels * 710f / 852f).toInt()
        restingHeight = targetDialogHeight.coerceAtMost(metrics.heightPixels - statusHeight)
        minHeight = (190 * metrics.density).toInt()
        val content = LayoutInflater.from(context).inflate(R.layout.sheet_add_class_student_search, null)
        val topMargin = (metrics.heightPixels - restingHeight).coerceAtLeast(0)
        content.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            restingHeight,
            Gravity.TOP
        ).apply {
            this.topMargin = topMargin
        }
        this.attach(content)
        // Must run after attach(), which turns outside-touch cancelling on.
        setCanceledOnTouchOutside(false)
        // The window neither resizes nor pans for the keyboard; the layout listener shrinks the
        // content instead.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        keyboardListener = shrinkToKeyboard(content)

        // The form finds its views through a lookup into content and is given dismiss as its close
        // callback.
        form = AddClassStudentForm(context, { id -> content.findViewById(id) }, groupId, alreadyIds, true, onAdded, ::dismiss)
        bindBack(content.findViewById(R.id.add_student_back), onBack, ::dismiss)
        setOnDismissListener {
            // Removal is attempted only while the observer is still alive.
            window?.decorView?.viewTreeObserver?.takeIf { it.isAlive }?.let { observer ->
                keyboardListener?.let { listener -> observer.removeOnGlobalLayoutListener(listener) }
            }
            form.cancel()
        }
    }

    override fun show() {
        super.show()
        // Making the sheet MATCH_PARENT with a zero expanded offset lets it fill the container, so
        // the content's own top margin alone sets where it appears.
        findViewById<View>(R.id.design_bottom_sheet)?.let { bottomSheet ->
            val sheetParams = bottomSheet.layoutParams
            sheetParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            bottomSheet.layoutParams = sheetParams
            behavior.isFitToContents = false
            behavior.expandedOffset = 0
            behavior.skipCollapsed = true
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.isGestureInsetBottomIgnored = true
            bottomSheet.translationY = 0f
            val container = findViewById<View>(R.id.container)
            val coordinator = findViewById<View>(R.id.coordinator)
            container?.fitsSystemWindows = false
            coordinator?.fitsSystemWindows = false
            coordinator?.setPadding(0, 0, 0, 0)
            // The container keeps only a top padding equal to the status bar inset, replacing the
            // default system-window fitting.
            container?.let { insetContainer ->
                ViewCompat.setOnApplyWindowInsetsListener(insetContainer) { view, insets ->
                    view.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, 0, 0)
                    insets
                }
                ViewCompat.requestApplyInsets(insetContainer)
            }
        }
        // Removing first means a repeated show() leaves a single registration.
        keyboardListener?.let { listener ->
            window?.decorView?.viewTreeObserver?.takeIf { it.isAlive }?.let { observer ->
                observer.removeOnGlobalLayoutListener(listener)
                observer.addOnGlobalLayoutListener(listener)
            }
        }
        form.focusKeyword()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The keyboard check runs before normal dispatch, and the event is still passed on so the
        // tapped view receives it.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            hideKeyboardOutsideInput(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            hideKeyboardOutsideInput(event)
            YXTLog.i("AddClassStudentPhoneSheet", "outside tap keeps search sheet")
            // Consuming the down event stops the dialog's default outside-touch handling, so the
            // sheet stays open.
            return true
        }
        return super.onTouchEvent(event)
    }

    private fun hideKeyboardOutsideInput(event: MotionEvent) {
        val keyword = findViewById<EditText>(R.id.add_student_keyword) ?: return
        val rect = Rect()
        keyword.getGlobalVisibleRect(rect)
        // A down inside the keyword field's visible rect leaves its focus and the keyboard alone.
        if (rect.contains(event.rawX.toInt(), event.rawY.toInt())) {
            return
        }
        keyword.clearFocus()
        SoftKeyboardUtil.closeSoftKeyboard(context, keyword)
    }

    /**
     * Keeps the sheet's top fixed and shrinks its height so the content stays above the keyboard.
     */
    private fun shrinkToKeyboard(root: View): ViewTreeObserver.OnGlobalLayoutListener {
        return ViewTreeObserver.OnGlobalLayoutListener {
            // Nothing is measured until the content has a parent with a positive height.
            val container = root.parent as? View ?: return@OnGlobalLayoutListener
            val params = root.layoutParams as? FrameLayout.LayoutParams ?: return@OnGlobalLayoutListener
            val containerHeight = container.height
            if (containerHeight <= 0) {
                return@OnGlobalLayoutListener
            }
            if (lockedTop < 0) {
                // With containerHeight 2400 and restingHeight 2000, lockedTop becomes 400.
                lockedTop = (containerHeight - restingHeight).coerceAtLeast(0)
            }
            // Clears any offset or padding on the container and coordinator so the position math
            // below starts from zero.
            container.translationY = 0f
            findViewById<View>(R.id.coordinator)?.apply {
                setPadding(0, 0, 0, 0)
            }
            val window = this.window ?: return@OnGlobalLayoutListener
            val decorView = window.decorView ?: return@OnGlobalLayoutListener
            val visibleFrame = Rect()
            decorView.getWindowVisibleDisplayFrame(visibleFrame)
            val screenLocation = IntArray(2)
            decorView.getLocationOnScreen(screenLocation)
            val decorVisibleBottomOnScreen = screenLocation[1] + decorView.height
            val screenHeight = root.resources.displayMetrics.heightPixels
            val imeBottom = ViewCompat.getRootWindowInsets(decorView)
                ?.getInsets(WindowInsetsCompat.Type.ime())
                ?.bottom
                ?: 0
            // For example, a screen of 2400 with the decor bottom at 2280 gives 120 for the
            // navigation bar. An IME inset of 1000 leaves 880 above that bar, so the keyboard top
            // is at 2280 - 880 = 1400.
            val systemNavigationBottom = (screenHeight - decorVisibleBottomOnScreen).coerceAtLeast(0)
            val imeVisibleBottomOnScreen = imeBottom - systemNavigationBottom
            val imeBottomOnScreen = if (imeVisibleBottomOnScreen > 0) {
                (decorVisibleBottomOnScreen - imeVisibleBottomOnScreen).coerceAtLeast(0)
            } else {
                -1
            }
            val hiddenByDecor = decorVisibleBottomOnScreen - visibleFrame.bottom
            // A visible frame more than 80dp short of the decor bottom is treated as the keyboard
            // covering the window.
            val hiddenByResize = hiddenByDecor > (80 * root.resources.displayMetrics.density).toInt()
            // When both signals are present, the lower bottom edge is used. The result never goes
            // past the decor bottom.
            val visibleBottomOnScreen = when {
                imeBottomOnScreen > 0 && hiddenByResize -> maxOf(visibleFrame.bottom, imeBottomOnScreen)
                imeBottomOnScreen > 0 -> imeBottomOnScreen
                hiddenByResize -> visibleFrame.bottom
                else -> decorVisibleBottomOnScreen
            }.coerceAtMost(decorVisibleBottomOnScreen)
            val containerScreenLocation = IntArray(2)
            container.getLocationOnScreen(containerScreenLocation)
            // Continuing the example with the container at screen top 0, the height is 1400 - 0 -
            // 400 = 1000, clamped into [minHeight, restingHeight]. Without a keyboard it is 2280 -
            // 400 = 1880.
            val availableHeight = (visibleBottomOnScreen - containerScreenLocation[1] - lockedTop)
                .coerceIn(minHeight, restingHeight)
            // Layout params are reassigned only on a real change, because each assignment triggers
            // another layout pass and another call to this listener.
            if (params.topMargin != lockedTop || params.height != availableHeight || params.gravity != Gravity.TOP) {
                params.gravity = Gravity.TOP
                params.topMargin = lockedTop
                params.height = availableHeight
                root.layoutParams = params
                YXTLog.i("AddClassStudentPhoneSheet", "search sheet keep top=$lockedTop height=$availableHeight keyboardTop=$visibleBottomOnScreen")
            }
        }
    }
}

/**
 * Without a back action the back button is replaced by an empty placeholder view.
 */
internal fun bindBack(back: View, onBack: Runnable?, dismiss: () -> Unit) {
    // The placeholder takes the button's layout params and index, so sibling views keep their
    // positions.
    if (onBack == null) {
        val group = back.parent as? ViewGroup ?: return
        val placeholder = View(back.context)
        placeholder.layoutParams = back.layoutParams
        group.addView(placeholder, group.indexOfChild(back))
        group.removeView(back)
        return
    }
    back.setOnClickListener {
        // The sheet is dismissed before the back action runs.
        dismiss()
        onBack.run()
    }
}

/**
 * Sets the content with a transparent parent background and expands it when shown. show() later
 * replaces the fit-to-contents setting, and the init block turns outside-touch cancelling back
 * off.
 */
internal fun BottomSheetDialog.attach(content: View) {
    setContentView(content)
    (content.parent as? ViewGroup)?.setBackgroundResource(android.R.color.transparent)
    setCanceledOnTouchOutside(true)
    behavior.isFitToContents = true
    behavior.skipCollapsed = true
    setOnShowListener {
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
