/*
 * Base of the request bodies: each carries the access token of the logged-in user, so the server
 * knows who asks.
 */
package cn.briretix.yxt.http.api.request

import cn.briretix.yxt.http.base.HttpConfig

open class BasicReq {
    var access_token: String? = HttpConfig.token
}
