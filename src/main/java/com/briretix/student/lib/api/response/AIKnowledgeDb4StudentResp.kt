/*
 * Answer bean of HttpService; its fields come with the part that reads it.
 */
package com.briretix.student.lib.api.response

open class AIKnowledgeDb4StudentResp
