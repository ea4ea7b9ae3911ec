package com.briretix.student.lib.liveclass.fastlive.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.text.SpannableString
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import cn.briretix.yxt.util.sp.SpUtil

/** Helpers of the fast-live screens. */
object FastLiveUtil {

    /** Whether a live user id (a unique login name) is the current user's. */
    @JvmStatic
    fun isMe(userId: String?): Boolean = userId != null && userId == SpUtil.getUniqueLoginName()

    @JvmStatic
    fun isLandscape(context: Context?): Boolean =
        context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** The text cut to at most maxLength characters, with "…" where it was cut. */
    @JvmStatic
    fun truncateString(text: String, maxLength: Int): String =
        if (text.length > maxLength) text.substring(0, maxLength) + "…" else text

    /** The message with its first line indented by the width of the sender shown over it. */
    @JvmStatic
    fun getSpannableString(firstLineIndent: Int, content: String?): SpannableString {
        val text = SpannableString(content ?: "")
        text.setSpan(LeadingMarginSpan.Standard(firstLineIndent, 0), 0, text.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return text
    }

    @JvmStatic
    fun copyToClipboard(context: Context, label: String, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text ?: ""))
    }

    /** Whether an image path is an address on the network (not a file of this device). */
    @JvmStatic
    fun isNetworkImage(path: String?): Boolean =
        path != null && (path.startsWith("http://") || path.startsWith("https://"))
}
