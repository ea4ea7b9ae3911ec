/*
 * Maps a file suffix to the drawable resource for its icon, with a generic unknown-file icon as
 * the fallback for anything not listed.
 */
package com.briretix.student.lib.download.util

import com.briretix.student.lib.R

import java.util.Locale

object FileResUtil {
    /**
     * 根据文件后缀 获取对应的icon
     */
    fun getFileType(suffix: String): Int {
        // Lowercasing makes "PDF" and "pdf" match alike; a suffix with a dot or a full file name,
        // such as ".pdf", matches no case and gets the unknown icon.
        return when(suffix.lowercase(Locale.ROOT)) {
            "txt", "doc", "docx" -> R.drawable.file_suffix_word
            "xls", "csv", "xlsx" -> R.drawable.file_suffix_excel
            "ppt", "pptx" -> R.drawable.file_suffix_ppt
            "pdf" -> R.drawable.file_suffix_pdf
            "zip", "rar", "7z", "apk", "jar" -> R.drawable.file_suffix_zip
            "jpeg", "jpg", "gif", "png" -> R.drawable.file_suffix_png
            "mp3", "wav", "aac", "flac" -> R.drawable.file_suffix_mp3
            "mp4", "avi" -> R.drawable.file_suffix_mp4
            "dir", "folder" -> R.drawable.file_suffix_dir
            else -> R.drawable.file_suffix_unknow
        }
    }
}
