/*
 * Binds FileCommon items into item_course_package rows, hands all per-row setup to
 * MaterialViewHolder with the adapter's type, and hides the more button when canOpera is false.
 */
package com.briretix.student.lib.course.list

import android.view.View
import android.widget.ImageView
import cn.briretix.yxt.http.bean.filecommon.FileCommon
import com.chad.library.adapter.base.BaseQuickAdapter
import com.briretix.student.lib.R

class MaterialTeacherAdapter(data: MutableList<FileCommon>, val type: Int?) :
    BaseQuickAdapter<FileCommon, MaterialViewHolder>(R.layout.item_course_package, data) {

    var canOpera: Boolean = true

    override fun convert(holder: MaterialViewHolder, item: FileCommon) {
        holder.showData(item, type)

        if (!canOpera) {
            holder.getViewOrNull<ImageView>(R.id.iv_more)?.visibility = View.GONE
        }
    }
}
