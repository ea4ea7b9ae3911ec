/*
 * Holds a listed file's details plus a mutable selection flag.
 */
package com.briretix.student.lib.download.my.file

data class DownloadFileBean(
    val name: String,
    val size: Long,
    val suffix: String,
    val path: String,
    val lastModified: Long,
    var selected: Boolean = false
)
