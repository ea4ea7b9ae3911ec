/*
 * Request of createGroup: a teacher's new class with its name, remark, validity and the students'
 * quotas (-1: no limit).
 */
package cn.briretix.yxt.http.api.request;

public class CreateGroupReq extends BasicReq {
    public String groupName;
    public String groupRemarks;
    public long activeStartMs;
    public long activeEndMs;
    public int questionPerDay = -1;
    public int questionLimitNum = -1;
    public int homeworkLimitNum = -1;

    public CreateGroupReq(String groupName, String groupRemarks, long activeStartMs, long activeEndMs) {
        this.groupName = groupName;
        this.groupRemarks = groupRemarks;
        this.activeStartMs = activeStartMs;
        this.activeEndMs = activeEndMs;
    }
}
