package cn.briretix.yxt.homework.wrongquestion

/** Where marking wrong questions is offered: a homework's answer that is evaluated, not a mini book or an answer being annotated. */
object HomeworkWrongQuestionFeature {
    @JvmStatic
    fun shouldShowFeature(isMiniBook: Boolean, isNoEvaluation: Boolean, isAnswerPiZhu: Boolean): Boolean =
        !isMiniBook && !isNoEvaluation && !isAnswerPiZhu
}
