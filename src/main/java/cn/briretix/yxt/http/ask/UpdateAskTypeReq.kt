/*
 * Request of updateAskType: a thread's ask type (short or long question).
 */
package cn.briretix.yxt.http.ask

import cn.briretix.yxt.http.api.request.BasicReq

class UpdateAskTypeReq(var qaId: Int, var askType: Int) : BasicReq()
