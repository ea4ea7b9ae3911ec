package cn.briretix.yxt.homework.evaluate

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import cn.briretix.yxt.homework.R

/**
 * The evaluation's medals: grades 1 (best) to 4, one at most chosen; a tap on the chosen one takes
 * it back. The listener gets the grade ("" when none) and its level (0 when none).
 */
class EvaluateMedalView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val medals = context.resources.getStringArray(R.array.evaluate_medals)
    private var chosen = ""
    private var listener: ((String, Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        for (i in medals.indices) {
            val grade = (i + 1).toString()
            addView(TextView(context).apply {
                text = medals[i]
                gravity = Gravity.CENTER
                setPadding(8, 16, 8, 16)
                setOnClickListener { choose(if (chosen == grade) "" else grade, true) }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    fun setOnGradeListener(listener: (String, Int) -> Unit) {
        this.listener = listener
    }

    /** Shows the grade the evaluation had ("-" or empty: none). */
    fun init(grade: String?) {
        choose(grade, false)
    }

    fun initData(grade: String?) {
        choose(grade, false)
    }

    fun clearAll() {
        choose("", true)
    }

    private fun choose(grade: String?, tell: Boolean) {
        chosen = grade?.trim()?.takeIf { it.toIntOrNull() in 1..medals.size } ?: ""
        for (i in 0 until childCount) {
            val on = chosen == (i + 1).toString()
            getChildAt(i).isSelected = on
            getChildAt(i).setBackgroundResource(if (on) R.drawable.evaluate_medal_selected else R.drawable.evaluate_medal_normal)
        }
        if (tell) {
            listener?.invoke(chosen, chosen.toIntOrNull() ?: 0)
        }
    }
}
