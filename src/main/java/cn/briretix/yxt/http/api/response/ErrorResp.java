/*
 * Unchecked exception carrying a numeric code plus an optional payload and message; the message is
 * kept in its own msg field and read by getMsg, since no constructor passes it to
 * RuntimeException.
 */
package cn.briretix.yxt.http.api.response;

public class ErrorResp extends RuntimeException{
    int code;
    String msg;
    Object obj;

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public ErrorResp(int code,Object obj) {
        this.code = code;
        this.obj = obj;
    }

    public ErrorResp(int code,Object obj,String msg) {
        this(code, obj);
        this.msg = msg;
    }

    public String getMsg(){
        return msg;
    }

    public ErrorResp(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
