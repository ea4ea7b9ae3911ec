/*
 * Request of acquireInviteCode: the invitation code of one class.
 */
package cn.briretix.yxt.http.api.request;

public class InviteCodeReq extends BasicReq {
    public int groupId;

    public InviteCodeReq(int groupId) {
        this.groupId = groupId;
    }
}
