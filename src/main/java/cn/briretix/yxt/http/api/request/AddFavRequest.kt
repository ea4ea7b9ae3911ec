package cn.briretix.yxt.http.api.request

/** Puts a file (originId) into a favourites folder (dirId). */
data class AddFavRequest(val dirId: String, val originId: String?) : BasicReq()
