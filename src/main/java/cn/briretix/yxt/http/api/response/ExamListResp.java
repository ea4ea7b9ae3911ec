/*
 * Answer of getExamList: the exams of one page.
 */
package cn.briretix.yxt.http.api.response;

import java.util.ArrayList;
import java.util.List;

public class ExamListResp {
    public List<ExamList> res = new ArrayList<>();
}
