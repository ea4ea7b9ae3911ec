/*
 * The server refused the request with code and msg (see DefalutHandle).
 */
package cn.briretix.yxt.base;

public class NetWorkErrorHandle extends DefalutHandle {
    private final int code;
    private final String msg;

    public NetWorkErrorHandle(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
