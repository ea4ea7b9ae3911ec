/*
 * Response telling the client whether AI learning assessment is enabled.
 */
package com.briretix.student.lib.api.response

import cn.briretix.yxt.http.api.response.BasicResp

data class AILearnAssessResp(
    val enableAILearnAssess: Boolean
) : BasicResp<Boolean>()
