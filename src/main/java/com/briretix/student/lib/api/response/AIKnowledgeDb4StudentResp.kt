/*
 * The AI knowledge bases open to the student (OrgSettingUtil: any at all turns the feature on).
 */
package com.briretix.student.lib.api.response

import cn.briretix.yxt.http.api.response.BasicResp

open class AIKnowledgeDb4StudentResp : BasicResp<MutableList<KnowldegeDb>>()
