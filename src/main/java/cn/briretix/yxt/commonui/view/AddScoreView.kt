/*
 * A LinearLayout that inflates its own score layout into itself and lets callers set the shown
 * score text and the icon image.
 */
package cn.briretix.yxt.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import cn.briretix.yxt.commonui.R
import cn.briretix.yxt.commonui.databinding.AddScoreViewBinding

class AddScoreView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val binding: AddScoreViewBinding =
        AddScoreViewBinding.inflate(LayoutInflater.from(context), this, true)

    fun setScore(score: Int) {
        // The score is passed as a format argument to the string resource, so the resource's
        // placeholder decides how the number is shown.
        binding.addScoreTvScore.text = context.getString(R.string.commonui_add_score,score)
    }

    fun setIcon(resId: Int) {
        binding.scoreImage.setImageResource(resId)
    }
}
