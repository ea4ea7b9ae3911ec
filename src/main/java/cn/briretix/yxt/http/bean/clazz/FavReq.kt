package cn.briretix.yxt.http.bean.clazz

import cn.briretix.yxt.http.api.request.BasicReq

/** Which of these files are the user's favourites. */
data class FavReq(val sourceIds: List<String?>) : BasicReq()
