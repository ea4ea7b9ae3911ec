/*
 * Whether the mine page shows its report row.
 */
package cn.briretix.yxt.http.api.response;

public class IsShowReportResp {
    public boolean isShowMenu;
}
