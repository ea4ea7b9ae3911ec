package cn.briretix.yxt.http.api.request

/** Asks for the evaluation template of a homework. */
class HomeworkTemplateReq(val homeworkId: String)
