/*
 * The icon of a document by the suffix of its name.
 */
package cn.briretix.yxt.doccenter.base

import cn.briretix.yxt.doccenter.R

object ConstDef {

    /**
     * The icon is picked from the text after the last dot, lowercased, so "Report.PDF" gives the
     * pdf icon. A null name, a name without a dot and an unlisted suffix all get the unknown icon.
     */
    @JvmStatic
    fun doctypeIconWithFileName(name: String?): Int =
        when (name?.substringAfterLast('.', "")?.lowercase()) {
            "doc", "docx" -> R.drawable.file_suffix_word
            "xls", "xlsx" -> R.drawable.file_suffix_excel
            "ppt", "pptx" -> R.drawable.file_suffix_ppt
            "pdf" -> R.drawable.file_suffix_pdf
            "zip", "rar", "7z" -> R.drawable.file_suffix_zip
            "png", "jpg", "jpeg", "gif", "bmp" -> R.drawable.file_suffix_png
            "mp3", "wav", "aac", "m4a" -> R.drawable.file_suffix_mp3
            "mp4", "mov", "avi", "flv" -> R.drawable.file_suffix_mp4
            else -> R.drawable.file_suffix_unknow
        }
}
