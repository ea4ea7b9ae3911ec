/*
 * The page has nothing to show; msg says why (see DefalutHandle).
 */
package cn.briretix.yxt.base;

public class EmptyHandle extends DefalutHandle {
    private final String msg;

    public EmptyHandle(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
