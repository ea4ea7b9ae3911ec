/*
 * Request of queryExamSummary: the counts of one exam's results in the classes.
 */
package cn.briretix.yxt.http.api.request;

import java.util.List;

public class QueryExamSummaryRequest extends BasicReq {
    public String groupExamId;
    public List<Integer> groupIds;

    public QueryExamSummaryRequest(String groupExamId, List<Integer> groupIds) {
        this.groupExamId = groupExamId;
        this.groupIds = groupIds;
    }
}
