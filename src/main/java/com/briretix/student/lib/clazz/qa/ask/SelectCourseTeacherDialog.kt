/*
 * A single-choice list of courses, teachers or ask types; the one picked (or the one already
 * chosen, marked) goes to the callback with the list's type, and the dialog closes.
 */
package com.briretix.student.lib.clazz.qa.ask

import android.app.Dialog
import android.content.Context
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import cn.briretix.yxt.http.ask.TeacherCourseEntity
import com.briretix.student.lib.R

/**
 * A single dialog instance is reused. Each show call sets the title, adapter, checked row and
 * click listener again for the list passed in.
 */
class SelectCourseTeacherDialog(context: Context, theme: Int, private val callback: Callback) : Dialog(context, theme) {

    interface Callback {
        fun onSelected(type: SelectCourseTeacherDialogType, entity: TeacherCourseEntity?)
    }

    init {
        setContentView(R.layout.dialog_select_course_teacher)
    }

    fun show(type: SelectCourseTeacherDialogType, items: List<TeacherCourseEntity>, selected: TeacherCourseEntity?) {
        findViewById<TextView>(R.id.select_title).setText(when (type) {
            SelectCourseTeacherDialogType.COURSE -> R.string.select_course
            SelectCourseTeacherDialogType.TEACHER -> R.string.select_teacher
            SelectCourseTeacherDialogType.ASKTYPE -> R.string.select_ask_type
        })
        val list = findViewById<ListView>(R.id.select_list)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        // Rows show only the names, and a null name shows as an empty row.
        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, items.map { it.name.orEmpty() })
        // The current choice is found by id. When nothing is selected, or the choice is not in the
        // list, indexOfFirst gives -1 and no row is checked.
        val index = items.indexOfFirst { it.id == selected?.id }
        if (index >= 0) {
            list.setItemChecked(index, true)
        }
        // The dialog closes before the callback runs, and the callback always gets a non-null
        // entity taken from the list.
        list.setOnItemClickListener { _, _, position, _ ->
            dismiss()
            callback.onSelected(type, items[position])
        }
        show()
    }
}
