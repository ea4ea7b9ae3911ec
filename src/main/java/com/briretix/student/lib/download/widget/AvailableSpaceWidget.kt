/*
 * A small text view reports free local storage and keeps a flag that callers read through
 * storageAvailable(). Each call to refreshAvailableStorageSpace(), including the first one from
 * init, reads the free space again. It then either shows the red insufficient-space message or a
 * formatted amount whose number part is bolder and darker than the rest. setStorageInsufficient()
 * forces the warning state from outside until the next refresh.
 */
package com.briretix.student.lib.download.widget

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatTextView

import cn.briretix.yxt.base.util.download.LocalCacheUtil
import cn.briretix.yxt.util.file.FileUtils

import com.briretix.student.lib.R

/**
 * 显示可用存储空间，空间不足100M时显示红色提示，否则数值部分加粗显示
 */
class AvailableSpaceWidget(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    /**
     * Only refreshAvailableStorageSpace() sets this back to true; both warning paths set it to
     * false.
     */
    private var storageAvailability = true

    init {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        refreshAvailableStorageSpace()
    }

    fun setStorageInsufficient() {
        storageAvailability = false
        setText(R.string.insufficient_available_space)
        setTextColor(context.getColor(R.color.color_alert_red))
    }

    fun storageAvailable(): Boolean {
        return storageAvailability
    }

    fun refreshAvailableStorageSpace() {
        val availableSpace = LocalCacheUtil.getAvailableStorageSpace()
        // The threshold is 100 × 1024 × 1024 = 104,857,600 bytes, so 50 MiB free shows the warning
        // and leaves the text unstyled.
        if (availableSpace < 100 * 1024 * 1024 /* 100M */) {
            storageAvailability = false
            setText(R.string.insufficient_available_space)
            setTextColor(context.getColor(R.color.color_alert_red))
            return
        }
        storageAvailability = true
        val (sizeText, sizeUnit) = FileUtils.getSizeAndUnit(availableSpace)
        val tips = context.getString(R.string.available_space, sizeText, sizeUnit)
        // This finds the first occurrence of the number inside the formatted sentence so that only
        // that range gets the emphasis spans below.
        val targetTextStartIndex = tips.indexOf(sizeText, startIndex = 0, ignoreCase = false)

        val spannableString = SpannableString(tips)
        // The whole-text colour and normal style go on first. The number's colour and bold then
        // cover a narrower range on top of them.
        spannableString.setSpan(ForegroundColorSpan(context.getColor(R.color.neutral_colortext_quaternary)), 0, tips.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(StyleSpan(Typeface.NORMAL), 0, tips.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        spannableString.setSpan(ForegroundColorSpan(context.getColor(R.color.neutral_colortext_tertiary)), targetTextStartIndex, targetTextStartIndex + sizeText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(StyleSpan(Typeface.BOLD), targetTextStartIndex, targetTextStartIndex + sizeText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text = spannableString
    }

}
