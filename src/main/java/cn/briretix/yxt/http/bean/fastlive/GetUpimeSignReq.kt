/*
 * Request data class wrapping the SignParamsBean to be signed, possibly null.
 */
package cn.briretix.yxt.http.bean.fastlive

import cn.briretix.yxt.http.api.request.BasicReq

data class GetUpimeSignReq(
    val signParams: SignParamsBean?
) : BasicReq()
