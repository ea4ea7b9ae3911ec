package cn.briretix.yxt.http.api.response.homeworkparse

import com.google.gson.annotations.SerializedName

/** A question the student marks (or kept) as wrong, with its number in the homework. */
data class StudentWrongQuestionItem(
    @SerializedName("questionId") val id: String? = null,
    val isWrong: Boolean? = null,
    val questionNumber: String? = null,
    val zuoyeId: String? = null,
    /** The question itself, as the whole book (no homework named) carries it. */
    val question: ParseQuestionItem? = null,
)
