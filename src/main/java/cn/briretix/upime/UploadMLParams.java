/*
 * What uploading a recorded mini lesson needs: the record's id, the folder it was recorded into,
 * the upload address and the user's token.
 */
package cn.briretix.upime;

import android.text.TextUtils;

import java.io.File;

public class UploadMLParams {
    public String recordId;
    public String lessonDir;
    public String uploadUrl;
    public String token;

    public boolean checkParamsValidation() {
        return !TextUtils.isEmpty(recordId) && !TextUtils.isEmpty(uploadUrl)
                && lessonDir != null && new File(lessonDir).isDirectory();
    }
}
