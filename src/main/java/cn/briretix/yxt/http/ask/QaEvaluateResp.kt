/*
 * Answer of getQaEvaluate: who answered the question first and the student's rating (score 0:
 * not rated yet).
 */
package cn.briretix.yxt.http.ask

class QaEvaluateResp {
    var firstAnswerTeacherName: String? = null
    var score: Int = 0
    var comment: String? = null

    override fun toString(): String = "QaEvaluateResp(teacher=$firstAnswerTeacherName, score=$score)"
}
