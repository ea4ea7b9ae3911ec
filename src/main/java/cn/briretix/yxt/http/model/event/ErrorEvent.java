/*
 * Errors that a player or class screen reports to the course screens on the EventBus.
 */
package cn.briretix.yxt.http.model.event;

public enum ErrorEvent {
    /** The live class refused the entry: the speaking teacher is not in yet. */
    COURSE_NOT_SPEAKER_REJECT
}
