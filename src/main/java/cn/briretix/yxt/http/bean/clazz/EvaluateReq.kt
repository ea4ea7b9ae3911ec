package cn.briretix.yxt.http.bean.clazz

import cn.briretix.yxt.http.api.request.BasicReq

/** The user's evaluation of a recorded class (its recording and live class). */
data class EvaluateReq(val fileId: String?, val liveClass: Int) : BasicReq()
