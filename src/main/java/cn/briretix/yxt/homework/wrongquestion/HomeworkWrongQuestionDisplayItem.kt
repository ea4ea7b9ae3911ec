package cn.briretix.yxt.homework.wrongquestion

/** A row of the wrong-question list: the question, its number, and whether it is marked wrong. */
data class HomeworkWrongQuestionDisplayItem(
    val questionId: String,
    val questionNumber: String,
    val content: String?,
    val isWrong: Boolean,
)
