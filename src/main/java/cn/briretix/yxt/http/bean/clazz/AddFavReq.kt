/*
 * Request data class pairing a nullable file id with a nullable live-class string.
 */
package cn.briretix.yxt.http.bean.clazz

import cn.briretix.yxt.http.api.request.BasicReq

data class AddFavReq(val fileId: String?, val liveClass: String?) : BasicReq()
