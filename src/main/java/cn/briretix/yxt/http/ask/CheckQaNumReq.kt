/*
 * Request of checkQaNum: whether the student may still ask in the class (ask type given).
 */
package cn.briretix.yxt.http.ask

import cn.briretix.yxt.http.api.request.BasicReq

class CheckQaNumReq(var groupId: Int, var askType: Int) : BasicReq()
