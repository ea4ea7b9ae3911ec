/*
 * Opens the host's code scanner for the board (mode, e.g. "mobile_teaching", and the meeting id).
 */
package cn.briretix.upime;

public interface ScanCodeListener {
    void startScanCode(String mode, String params);
}
