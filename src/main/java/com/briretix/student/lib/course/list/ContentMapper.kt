/*
 * Marks each file, and each non-null entry in its record files, as collected when it has a favId,
 * then passes the same list on.
 */
package com.briretix.student.lib.course.list

import android.text.TextUtils
import cn.briretix.yxt.http.bean.filecommon.FileCommon
import cn.briretix.yxt.http.util.login.LoginRespUtil
import io.reactivex.rxjava3.functions.Function

object ContentMapper : Function<List<FileCommon>, List<FileCommon>> {
    override fun apply(it: List<FileCommon>): List<FileCommon> {
        it.forEach {
            // A null or empty favId gives collect false, so a file that is no longer collected is
            // cleared.
            it.collect = !TextUtils.isEmpty(it.favId)
            if (it.recordFiles != null && it.recordFiles.isNotEmpty()) {
                it.recordFiles.forEach {
                    it?.let {
                        it.collect = !TextUtils.isEmpty(it.favId)
                    }
                }

            }
            if (it.type == 6 || it.type == 2) {

            }


        }
        if (LoginRespUtil.isTeacherOrAssistant() || LoginRespUtil.isAssistant()) {

        }
        // The list is changed in place and returned as the same instance.
        return it
    }
}
