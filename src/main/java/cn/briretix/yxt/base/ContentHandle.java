/*
 * The page has content to show, with an optional message (see DefalutHandle).
 */
package cn.briretix.yxt.base;

public class ContentHandle extends DefalutHandle {
    private final String msg;

    public ContentHandle(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
