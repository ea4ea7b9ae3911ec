/*
 * Small helpers for string resources and the clipboard. getEllipsisText puts the ellipsis resource
 * between content and suffix. The copy helper sets a plain-text clip and shows a toast, and the
 * paste helper inserts the first clip item at the caret or over the selection of an EditText, but
 * only when the clip carries the requested MIME type.
 */
package cn.briretix.yxt.commonui.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.EditText

import cn.briretix.yxt.commonui.R
import cn.briretix.yxt.commonui.toast.ToastUtil

import kotlin.jvm.JvmStatic

object StringResUtil {
    private const val TAG = "StringResUtil"

    /**
     * 获取省略内容
     */
    fun getEllipsisText(
        context: Context,
        content: String,
        suffix: String,
        hasEllipsis: Boolean
    ): String {
        // Example: content "Name", suffix ")" and hasEllipsis true give "Name" + ellipsis + ")".
        return if (hasEllipsis) {
            content + context.resources.getString(R.string.suspension_points) + suffix
        } else {
            content + suffix
        }
    }

    /**
     * 复制到剪贴板
     */
    @JvmStatic
    fun copyTextToClipboard(context: Context, label: String, text: String) {
        val clipboardManager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText(label, text)
        clipboardManager.setPrimaryClip(clipData)
        // The success toast is shown as soon as the clip is set; this path has no failure check.
        ToastUtil.showShort(context, R.string.copy_succeed)
    }

    /**
     * Does nothing when the context or field is null, or when the clip description lacks mimeType.
     */
    fun pasteTextFromClipboard(context: Context?, editText: EditText?, mimeType: String?) {
        if (context == null || editText == null) return
        val clipboardManager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // 检查 mimeType 是否匹配
        val hasTargetMimeType =
            clipboardManager.primaryClipDescription?.hasMimeType(mimeType) == true

        if (clipboardManager.hasPrimaryClip() && hasTargetMimeType) {
            val clipData: ClipData = clipboardManager.primaryClip ?: return
            // Only the first item of the clip is pasted.
            val text = clipData.getItemAt(0).text?.toString() ?: return
            // Both ends are clamped to at least 0 because the selection is -1 when there is no
            // cursor. Taking the min and max handles a backward selection: start 5 and end 2
            // replace the range 2 to 5. With no selection, the text is inserted at the caret.
            val start = editText.selectionStart.coerceAtLeast(0)
            val end = editText.selectionEnd.coerceAtLeast(0)
            editText.text.replace(
                start.coerceAtMost(end), end.coerceAtLeast(start),
                text
            )
        }
    }
}
