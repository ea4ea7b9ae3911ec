package cn.briretix.yxt.http.api.response.homeworkparse

/** A question of a homework. */
class ParseQuestionItem {
    var id: String? = null
    var content: String? = null
}
