/*
 * Request body carrying an optional student id for the AI learning-assessment query.
 */
package com.briretix.student.lib.api.request

class AILearnAssessReq(val studentId: Int?)
