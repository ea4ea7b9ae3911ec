/*
 * The host tells the classroom how a scan the board asked for ended.
 */
package cn.briretix.upime;

public interface ScanCodeFinishCallBack {
    void onScanSuccess(String content, String requestId);

    void onScanFailed(String message, String requestId);
}
