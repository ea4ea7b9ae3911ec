/*
 * Request of getQaEvaluate / setQaEvaluate: the student's rating of the answers of one question
 * (dirId) by one teacher; isNew tells a first rating from a change.
 */
package cn.briretix.yxt.http.ask

import cn.briretix.yxt.http.api.request.BasicReq

class QaEvaluateReq(
    var dirId: String,
    var teacherId: Int,
    var score: Int = 0,
    var comment: String? = null,
    var isNew: Boolean = false,
) : BasicReq()
