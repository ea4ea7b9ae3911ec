/*
 * Request of groupExamDetail: one page of the results of one exam in the classes, by status.
 */
package cn.briretix.yxt.http.api.request;

import java.util.ArrayList;
import java.util.List;

public class ExamDetailReq extends BasicReq {
    public String groupExamId;
    public List<Integer> groupId = new ArrayList<>();
    public int pageStart;
    public int pageSize;
    public int status;
}
