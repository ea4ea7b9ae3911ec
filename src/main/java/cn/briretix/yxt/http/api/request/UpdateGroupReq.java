/*
 * Request of updateGroup: the settings of a class that a teacher changes; a null field stays as
 * it is.
 */
package cn.briretix.yxt.http.api.request;

public class UpdateGroupReq extends BasicReq {
    public int groupId;
    public String groupName;
    public String groupRemarks;
    public Long activeStartMs;
    public Long activeEndMs;
    public Integer questionPerDay;

    public UpdateGroupReq(int groupId) {
        this.groupId = groupId;
    }
}
