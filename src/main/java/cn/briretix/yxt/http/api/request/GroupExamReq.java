/*
 * Request of recallExam / deleteExam: one exam given to a class.
 */
package cn.briretix.yxt.http.api.request;

public class GroupExamReq extends BasicReq {
    public String groupExamId;

    public GroupExamReq(String groupExamId) {
        this.groupExamId = groupExamId;
    }
}
