/*
 * App-wide notices posted on the EventBus: screens that subscribe compare the event with the
 * constant they react to.
 */
package cn.briretix.yxt.base.event;

public enum SyncEvent {
    /** A page is about to play or enter a class: the picture-in-picture window closes. */
    CLOSE_PICTURE_IN_PICTURE_MODE,
    /** The picture-in-picture window was closed: lists reload. */
    REFRESH_DATA_AFTER_CLOSE_PIP,
    /** The user logged out: the fast-live screen finishes. */
    LOGOUT_FINISH_FAST_LIVE,
    /** The account was cancelled. */
    UNREGISTER_SUCCESS,
    /** An order's shipping address changed. */
    REFRESH_SHIPPING_ADDRESS,
    /** Course packages changed. */
    REFRESH_COURSE_PACKAGE,
    /** The class search page closes. */
    CLOSE_CLASS_SEARCH_PAGE,
    /** Views give up their focus (e.g. to hide the keyboard). */
    CLEAR_CHILD_VIEW_FOCUS
}
