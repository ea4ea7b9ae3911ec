/*
 * Request data class carrying one nullable collection id for the server.
 */
package cn.briretix.yxt.http.bean.clazz

import cn.briretix.yxt.http.api.request.BasicReq

data class RemoveFavReq(val collectionId: String?) : BasicReq()
