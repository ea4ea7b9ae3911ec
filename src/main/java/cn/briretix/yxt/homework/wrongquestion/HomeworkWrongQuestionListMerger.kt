/*
 * Questions with blank ids are dropped before numbering, so numbers count only the kept ones: ids
 * q1, "", q3 become 1 and 2. A question shows as wrong only when a wrong item with its id has
 * isWrong true; for duplicate wrong ids associateBy keeps the last.
 */
package cn.briretix.yxt.homework.wrongquestion

import cn.briretix.yxt.http.api.response.homeworkparse.ParseQuestionItem
import cn.briretix.yxt.http.api.response.homeworkparse.StudentWrongQuestionItem

/** Joins the homework's questions (numbered from 1 in their order) with the student's wrong marks. */
object HomeworkWrongQuestionListMerger {

    fun merge(
        parseQuestions: List<ParseQuestionItem>?,
        wrongItems: List<StudentWrongQuestionItem>?,
    ): List<HomeworkWrongQuestionDisplayItem> {
        val wrong = wrongItems.orEmpty().filter { !it.id.isNullOrBlank() }.associateBy { it.id }
        return parseQuestions.orEmpty().filter { !it.id.isNullOrBlank() }.mapIndexed { index, question ->
            HomeworkWrongQuestionDisplayItem(question.id!!, (index + 1).toString(), question.content,
                wrong[question.id]?.isWrong == true)
        }
    }

    fun countMarkedWrongs(items: List<HomeworkWrongQuestionDisplayItem>): Int = items.count { it.isWrong }
}
