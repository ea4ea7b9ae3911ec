/*
 * A report the user sends from the mine page: its type (1 illegal content, 2 violation) and text.
 */
package cn.briretix.yxt.http.api.request;

public class SubmitReportReq extends BasicReq {
    public int type;
    public String content;

    public SubmitReportReq(int type, String content) {
        this.type = type;
        this.content = content;
    }
}
