/*
 * The WeChat mini program that takes payments of store orders; an empty miniId means none is set up.
 */
package cn.briretix.yxt.http.api.response;

public class PayWxMiniIdResp {
    public int code;
    public String miniId;

    public int getCode() {
        return code;
    }
}
