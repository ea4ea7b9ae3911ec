package cn.briretix.yxt.homework.wrongquestion

/** The wrong-question panel: closed, its guide, or the list of questions to mark. */
enum class HomeworkWrongQuestionPanelState {
    CLOSED,
    GUIDE,
    LIST,
}
