/*
 * Posted when a class of a course task ended, so that the page can ask the questionnaire of that
 * meeting.
 */
package cn.briretix.yxt.http.model.liveclass.event

class ClassEvent(val meetingId: String?)
