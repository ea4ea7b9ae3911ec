/*
 * Organization storage response with nullable exceeded flag, total and used capacity.
 */
package com.briretix.student.lib.api.response

import cn.briretix.yxt.http.api.response.BasicResp

data class OrgStorageResp(
    val isExceed: Boolean?,    // true：已超出容量，false：未超出容量
    val total: Long?,          // 总容量
    val used: Long?            // 已使用容量
) : BasicResp<Any>()
