/*
 * Callbacks a class list fragment uses to drive its host: open a group's detail, ask for two-pane
 * mode, and show filter results, empty states or sub pages.
 */
package com.briretix.student.lib.clazz.list.view

import androidx.fragment.app.Fragment
import cn.briretix.yxt.http.model.TeacherGroupEntity

interface OnMasterListener {
    fun changeItemDetail(searchKey: String, teacherGroup: TeacherGroupEntity)

    fun isTwoPane(): Boolean

    fun filterEmpty(showContent: Boolean)

    fun showEmpty()

    fun showSubPage(fragment: Fragment?)
}
