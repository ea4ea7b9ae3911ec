/*
 * Request of joinGroup: the invitation code of the class to join.
 */
package cn.briretix.yxt.http.api.request;

public class JoinGroupReq extends BasicReq {
    public String code;

    public JoinGroupReq(String code) {
        this.code = code;
    }
}
