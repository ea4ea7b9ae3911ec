package cn.briretix.yxt.homework.toolbar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import cn.briretix.yxt.homework.R

/** A button of the marking toolbar (its label from android:text) that can be checked. */
open class ToolbarItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.homework_toolbar_item_bg)
    }

    var checked: Boolean
        get() = isSelected
        set(value) {
            isSelected = value
        }

    fun toggleChecked() {
        checked = !checked
    }

    /** A tap on the button with this id: it turns over; every other button is unchecked. */
    fun toggleChecked(id: Int) {
        checked = id == this.id && !checked
    }

    /** Whether the tapped button (id) is this one and was checked already (a second tap). */
    fun rechecked(id: Int): Boolean = id == this.id && checked
}
