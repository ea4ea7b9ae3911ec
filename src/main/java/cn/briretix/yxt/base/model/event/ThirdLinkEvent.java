/*
 * Event holding one callback string, fixed at construction and returned unchanged by its getter.
 */
package cn.briretix.yxt.base.model.event;

/** 第三方页面关闭后，通知打开它的网页执行回调。 */
public class ThirdLinkEvent {
    private final String callback;

    public ThirdLinkEvent(String callback) {
        this.callback = callback;
    }

    public String getCallback() {
        return callback;
    }
}
