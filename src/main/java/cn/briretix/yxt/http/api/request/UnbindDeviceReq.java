/*
 * Unbinds one of the account's devices, by the id of its binding record.
 */
package cn.briretix.yxt.http.api.request;

public class UnbindDeviceReq extends BasicReq {
    public long id;

    public UnbindDeviceReq(long id) {
        this.id = id;
    }
}
