/*
 * Dialog for editing a class alias. setClassInfo stores the id, old name and alias, and must run
 * before show, because onStart rebuilds the whole view from those values on every start. A text
 * watcher keeps the clear button and the length counter in step with the input. A delayed focus
 * request lets the focus listener open the soft keyboard. Save dismisses the dialog, then hands
 * the id and the trimmed text to the Listener.
 */
package com.briretix.student.lib.clazz.settings

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.briretix.yxt.util.system.DeviceUtil
import cn.briretix.yxt.util.system.SoftKeyboardUtil

import com.briretix.student.lib.R
import com.briretix.student.lib.R.id as ViewId

class SettingClassAliasDialog(context: Context, listener: Listener?) : Dialog(context), View.OnClickListener {

    private var mTitle: TextView? = null
    private var mInputText: EditText? = null
    private var mClear: ImageView? = null
    private var mInputLength: TextView? = null
    private var mClassName: TextView? = null
    private var mFillIn: TextView? = null
    private var mCancelBtn: TextView? = null
    private var mSaveBtn: TextView? = null
    /**
     * Caps where the cursor lands for a preset alias and is the denominator of the counter, e.g.
     * 12 characters shows "12 / 40".
     */
    private val maxInputLength = 40

    private val mListener: Listener? = listener
    private var mClassId: Int = 0
    private var mClassOldName: String? = null
    private var mClassAlias: String? = null

    override fun onStart() {
        super.onStart()

        initView()
        initData()
    }

    /**
     * Closes the soft keyboard before the window goes away, for both cancel and save, since both
     * call dismiss.
     */
    override fun dismiss() {
        SoftKeyboardUtil.closeSoftKeyboard(context, mInputText)
        super.dismiss()
    }

    private fun initView() {
        val inflater = LayoutInflater.from(context)
        val rootView = inflater.inflate(R.layout.dialog_setting_class_alias, null)
        setContentView(rootView)

        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Pads get a 480dp-wide dialog and phones 352dp; the same width later bounds the name
        // label.
        val dialogWidth = if (DeviceUtil.isPad()) {
            context.resources.getDimensionPixelOffset(R.dimen.dp_480)
        } else {
            context.resources.getDimensionPixelOffset(R.dimen.dp_352)
        }
        var layoutParams = window?.attributes
        layoutParams?.width = dialogWidth
        window?.attributes = layoutParams

        // Touching outside does not cancel the dialog
        setCanceledOnTouchOutside(false)

        mTitle = rootView.findViewById(ViewId.title)
        mInputText = rootView.findViewById(ViewId.input_text)
        mClear = rootView.findViewById(ViewId.clear)
        mInputLength = rootView.findViewById(ViewId.input_length)
        mClassName = rootView.findViewById(ViewId.class_name)
        mFillIn = rootView.findViewById(ViewId.fill_in)
        mCancelBtn = rootView.findViewById(ViewId.cancel_button)
        mSaveBtn = rootView.findViewById(ViewId.save_button)

        // Listeners are attached before the preset text is set below, so the watcher fires for it
        // and the counter and clear button start out matching the alias.
        initListener()

        //ClassName输入框内容超出一行加...
        mClassName?.setMaxWidth(dialogWidth - context.resources.getDimensionPixelOffset(R.dimen.dp_100))
        mClassName?.setText(String.format(context.getString(R.string.format_class_name), mClassOldName))

        mInputText?.setText(mClassAlias)
        // A preset alias longer than the cap puts the cursor at 40, e.g. 45 characters gives 40;
        // otherwise the cursor goes to the end, e.g. 10 characters gives 10.
        if (mClassAlias != null) {
            if (mClassAlias!!.length > maxInputLength) {
                mInputText?.setSelection(maxInputLength)
            } else {
                mInputText?.setSelection(mClassAlias!!.length)
            }
        }

        // Focus is requested after 150 ms rather than at once; gaining it triggers the focus
        // listener from initListener, which opens the keyboard.
        mInputText?.postDelayed({ mInputText?.requestFocus() }, 150)
    }

    private fun initListener() {
        mCancelBtn?.setOnClickListener(this)
        mSaveBtn?.setOnClickListener(this)
        mClear?.setOnClickListener(this)
        mFillIn?.setOnClickListener(this)
        mInputText?.addTextChangedListener(mTextWatcher)
        mInputText?.setOnFocusChangeListener(View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                SoftKeyboardUtil.openSoftKeyboard(mInputText)
            } else {
                SoftKeyboardUtil.closeSoftKeyboard(context, mInputText)
            }
        })
    }

    private fun initData() {

    }

    fun setClassInfo(classId: Int, className: String?, classAlias: String?) {
        mClassId = classId
        mClassOldName = className
        mClassAlias = classAlias
    }

    private val mTextWatcher = object : TextWatcher {
        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun afterTextChanged(editable: Editable?) {
            if (editable != null && editable.length == 0) {
                mClear?.visibility = View.GONE
            } else {
                mClear?.visibility = View.VISIBLE
            }
            mInputLength?.setText("${editable?.length} / $maxInputLength")
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            ViewId.cancel_button -> {//取消
                dismiss()
            }
            // Dismiss runs first so the keyboard closes, then the listener gets the class id and
            // the text with surrounding whitespace trimmed, e.g. "  Math " becomes "Math".
            ViewId.save_button -> {//保存
                dismiss()
                mListener?.onConfirm(mClassId, mInputText?.text?.trim().toString())
            }
            // Replaces the input with the old class name when one was given, then puts the cursor
            // after its last character.
            ViewId.fill_in -> {//填入原名
                mClassOldName?.let { mInputText?.setText(it) }
                if (mInputText?.text != null) {
                    mInputText?.setSelection(mInputText?.text!!.length)
                }
            }
            // Setting null empties the field; the watcher then hides this button and shows "0 /
            // 40".
            ViewId.clear -> {
                mInputText?.setText(null)
            }
        }
    }

    /**
     * Implemented by the caller to receive the saved alias; onConfirm is called only after the
     * dialog has been dismissed.
     */
    interface Listener {
        fun onConfirm(classId: Int, classAlias: String?)
    }
}
