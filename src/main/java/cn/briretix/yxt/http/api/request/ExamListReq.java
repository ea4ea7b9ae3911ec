/*
 * Request of getExamList: one page of the exams of the classes, by type, status and a title search.
 */
package cn.briretix.yxt.http.api.request;

import java.util.ArrayList;
import java.util.List;

public class ExamListReq extends BasicReq {
    public List<Integer> groupId = new ArrayList<>();
    public int pageStart;
    public int type;
    public int status;
    public String xx;
}
