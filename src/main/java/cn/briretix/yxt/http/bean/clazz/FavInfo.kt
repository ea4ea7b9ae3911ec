package cn.briretix.yxt.http.bean.clazz

/** A favourite of the user: its id and the file. */
data class FavInfo(val _id: String?, val fileId: String?)
