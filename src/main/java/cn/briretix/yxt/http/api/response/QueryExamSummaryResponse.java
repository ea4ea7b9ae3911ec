/*
 * Answer of queryExamSummary: how many students have not submitted, have submitted (not yet
 * corrected) and have been corrected.
 */
package cn.briretix.yxt.http.api.response;

public class QueryExamSummaryResponse {
    private int notSubmit;
    private int submit;
    private int corrected;

    public int getNotSubmit() {
        return notSubmit;
    }

    public int getSubmit() {
        return submit;
    }

    public int getCorrected() {
        return corrected;
    }
}
