/*
 * The student's class list: TClassListFragment's list, whose add button joins a class by its
 * invitation code (JoinGroupFragmentS) instead of creating one.
 */
package com.briretix.student.lib.clazz.list.view

import cn.briretix.yxt.base.global.FragmentContainerBuilder
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.join.JoinGroupFragmentS

class SMyClassFragment : TClassListFragment() {

    override fun addText(): Int = R.string.join_class

    override fun onAdd() {
        FragmentContainerBuilder(requireContext())
            .putExtra("fragment_content_class", JoinGroupFragmentS::class.java)
            .putExtra("no_title_bar", true)
            .start()
    }
}
