package cn.briretix.yxt.http.bean.clazz

/** An evaluation of a recorded class: the score (0 none) and the words. */
data class EvaluateInfo(val score: Int = 0, val content: String? = null)
