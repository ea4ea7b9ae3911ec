/*
 * Request to search the members of class groupId with a searchName filter, both set by the
 * constructor.
 */
package cn.briretix.yxt.http.api.request;

public class SearchClassStudentReq extends BasicReq {

    /** 班级id */
    public int groupId;

    /** 搜索条件，为空则忽略 */
    public String searchName;

    public SearchClassStudentReq(int groupId, String searchName) {
        this.groupId = groupId;
        this.searchName = searchName;
    }
}
