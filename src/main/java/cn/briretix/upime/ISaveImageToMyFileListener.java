/*
 * Receives a request to save OCR image names and a base64 board image, with a context and a
 * callback.
 */
package cn.briretix.upime;

import android.content.Context;

public interface ISaveImageToMyFileListener {

    /**
     * @param ocrImages OCR文件名
     * @param board 画板图片:base64格式
     */
    void onSaveImageToMyFile(Context context, String ocrImages, String board, IBoardCallback boardCallback);

}
