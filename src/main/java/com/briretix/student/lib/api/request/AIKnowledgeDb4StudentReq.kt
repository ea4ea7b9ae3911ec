/*
 * Request body of an HttpService call; its fields come with the part that sends it.
 */
package com.briretix.student.lib.api.request

import cn.briretix.yxt.http.api.request.BasicReq

open class AIKnowledgeDb4StudentReq : BasicReq()
