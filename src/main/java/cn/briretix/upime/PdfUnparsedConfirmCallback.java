/*
 * Whether the user confirmed opening a PDF that is not parsed yet.
 */
package cn.briretix.upime;

public interface PdfUnparsedConfirmCallback {
    void onResult(boolean confirmed);
}
