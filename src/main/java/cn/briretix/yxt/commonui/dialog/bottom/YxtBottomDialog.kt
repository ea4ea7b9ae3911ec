/*
 * A bottom sheet dialog with one clickable text item above a cancel button, opened fully expanded
 * at full screen width on a transparent background. The constructor inflates the layout, clears
 * the window and sheet backgrounds, wires both clicks, and adds a sheet callback so the sheet only
 * ever rests fully open or hidden. Callers set the item's text and listener through addItem before
 * calling show.
 */
package cn.briretix.yxt.commonui.dialog.bottom

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.annotation.StringRes
import cn.briretix.yxt.commonui.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class YxtBottomDialog(context: Context) : BottomSheetDialog(context) {

    private var mListener: Listener? = null

    private lateinit var mClickableItem: TextView
    private lateinit var mCancelBtn: TextView

    init {
        // requestFeature has to run before any content is set, so it comes ahead of
        // setContentView.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        val view = LayoutInflater.from(context).inflate(R.layout.commonui_layout_dialog_yxt_bottom_dialog, null)
        setContentView(view)
        // The view has a parent only once setContentView has placed it in the sheet container;
        // before that, the cast would fail inside hackBgColor.
        hackBgColor(view)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = window?.attributes;
        // Full width with content height, so the sheet spans the screen and is only as tall as its
        // rows.
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = params
        setCanceledOnTouchOutside(true)

        initView()

        behavior.isFitToContents = true
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // Half-expanded is pushed on to expanded and collapsed is pushed on to hidden,
                    // so dragging the sheet down closes it instead of leaving it at a peek height.
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    BottomSheetBehavior.STATE_COLLAPSED -> behavior.state = BottomSheetBehavior.STATE_HIDDEN
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }


    /**
     * hack弹出布局背景色
     */
    private fun hackBgColor(convertView: View) {
        try {
            val parent = convertView.parent
            (parent as ViewGroup).setBackgroundResource(android.R.color.transparent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun show() {
        super.show()
        // The state is set after super.show so the sheet opens fully rather than at its collapsed
        // height.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun dismiss() {
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
        super.dismiss()
    }

    private fun initView() {
        // The !! throws if the layout lacks this id; it is safe to call here only because
        // setContentView has already run.
        mClickableItem = findViewById<TextView>(R.id.commonui_yxt_bottom_dialog_clickable_item)!!
        mClickableItem.setOnClickListener {
            // The dialog closes before the listener runs, so the listener sees it already
            // dismissed.
            dismiss()
            mListener?.onClick(mClickableItem)
        }

        mCancelBtn = findViewById<TextView>(R.id.commonui_yxt_bottom_dialog_clickable_cancel_button)!!
        mCancelBtn.setOnClickListener { dismiss() }
    }

    /**
     * 添加可点击的菜单项
     *
     * Note:当前只支持添加一个菜单项, 如需支持多个, 自行扩展添加
     * @param resId 资源id
     */
    fun addItem(@StringRes resId: Int, listener: Listener?) {
        // Each call replaces the item's text and the listener from any earlier call.
        mClickableItem.setText(resId)
        this.mListener = listener
    }

    /**
     * onClick receives the clickable item's TextView.
     */
    interface Listener {
        fun onClick(view: View)
    }
}
