package cn.briretix.yxt.http.api.request

/** The user's coupons: status 0 usable, 1 expired or used. */
class CouponListReq(val status: Int)
