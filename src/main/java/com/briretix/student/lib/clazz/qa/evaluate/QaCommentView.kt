/*
 * The comment box of a rating: a text field of at most 200 characters with its length shown
 * under it.
 */
package com.briretix.student.lib.clazz.qa.evaluate

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.briretix.student.lib.R

/**
 * The layout is inflated with this view as its parent, so its children sit directly in this
 * vertical LinearLayout.
 */
class QaCommentView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val mInput: EditText
    private val mCount: TextView

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.evaluate_widget_qa_comment, this)
        mInput = findViewById(R.id.qa_comment_input)
        mCount = findViewById(R.id.qa_comment_count)
        // TextView applies its filters to setText as well as to typing and pasting, so text longer
        // than 200 characters is cut to 200.
        mInput.filters = arrayOf(InputFilter.LengthFilter(MAX_LENGTH))
        mInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // For example, 37 characters show "37/200". The watcher also fires on setText, so
                // filled-in text updates the count.
                mCount.text = "${s?.length ?: 0}/$MAX_LENGTH"
            }
        })
        // This sets the counter before the first edit, when the watcher has not yet run.
        mCount.text = "0/$MAX_LENGTH"
    }

    fun getText(): String = mInput.text.toString()

    fun setText(text: String?) {
        // Passing null gives an empty field, and the counter reads "0/200".
        mInput.setText(text.orEmpty())
    }

    private companion object {
        const val MAX_LENGTH = 200
    }
}
