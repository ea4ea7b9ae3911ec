/*
 * The request failed with error, e.g. no connection (see DefalutHandle).
 */
package cn.briretix.yxt.base;

public class ErrorHandle extends DefalutHandle {
    private final Throwable error;

    public ErrorHandle(Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
