package cn.briretix.yxt.http.api.request

/** A position to reverse-geocode, "longitude,latitude". */
class GetMyAddressReq(val location: String)
