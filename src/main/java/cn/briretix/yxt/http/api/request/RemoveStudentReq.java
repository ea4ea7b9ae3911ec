/*
 * Request of removeStudent: a teacher takes a student out of the class.
 */
package cn.briretix.yxt.http.api.request;

public class RemoveStudentReq extends BasicReq {
    public int groupId;
    public int studentId;

    public RemoveStudentReq(int groupId, int studentId) {
        this.groupId = groupId;
        this.studentId = studentId;
    }
}
