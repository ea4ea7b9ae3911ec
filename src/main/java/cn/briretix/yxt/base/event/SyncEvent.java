/*
 * Events posted on the EventBus to keep screens in step: a screen posts one of these values and
 * every subscriber that knows it reacts (close the picture-in-picture player, reload after it,
 * refresh the course packages, and so on).
 */
package cn.briretix.yxt.base.event;

public enum SyncEvent {
    CLEAR_CHILD_VIEW_FOCUS,
    CLOSE_CLASS_SEARCH_PAGE,
    CLOSE_PICTURE_IN_PICTURE_MODE,
    LOGOUT_FINISH_FAST_LIVE,
    REFRESH_COURSE_PACKAGE,
    REFRESH_DATA_AFTER_CLOSE_PIP,
    REFRESH_SHIPPING_ADDRESS,
    UNREGISTER_SUCCESS
}
