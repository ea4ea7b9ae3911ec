/*
 * Request naming a class by groupId and the student ids to add, both set in the constructor.
 */
package cn.briretix.yxt.http.api.request;

import java.util.List;

public class AddClassStudentReq extends BasicReq {

    /** 班级id */
    public int groupId;

    /** 学生id列表 */
    public List<Integer> studentIds;

    public AddClassStudentReq(int groupId, List<Integer> studentIds) {
        this.groupId = groupId;
        this.studentIds = studentIds;
    }
}
