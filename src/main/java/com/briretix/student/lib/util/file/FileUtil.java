/*
 * Downloads remote files into the app's download storage and imports files picked through an
 * Intent into a local message folder. A download computes its final name up front and checks it
 * against already-downloaded files. On a match it asks the user how to proceed. Otherwise, or if
 * the user chooses to continue, it fetches the file through OSSHelper. The fetched file is staged,
 * and then either saved to the photo album (images) or finalized in download storage. Picked local
 * files are copied under a random name and returned as a one-item FileCommon list.
 */
package com.briretix.student.lib.util.file;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import cn.briretix.yxt.base.download.MyDownloadFileStorage;
import cn.briretix.yxt.commonui.dialog.DialogUtil;
import cn.briretix.yxt.commonui.dialog.VerticalActionItem;
import cn.briretix.yxt.commonui.dialog.loading.LoadingDialog;
import cn.briretix.yxt.commonui.dialog.progress.CustomProgressDialog;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.homework.util.HomeworkDialogUtil;
import cn.briretix.yxt.http.bean.filecommon.FileCommon;
import cn.briretix.yxt.http.util.oss.OSSHelper;
import cn.briretix.yxt.util.file.FileUtils;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.string.StringUtil;

import com.briretix.student.lib.MainApplication;
import com.briretix.student.lib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class FileUtil {

    private static final String TAG = "FileUtil";

    private FileUtil() {
    }

    /**
     * Only type 1 counts as downloadable; parseLocalFile gives every non-video file type 1 and
     * videos type 2, so picked videos return false.
     */
    public static boolean isCanDownload(FileCommon fileCommon) {
        return fileCommon.getType() == 1;
    }

    /**
     * The expected name is built just as onSuccess builds it, with "/" replaced and the extension
     * added, so the duplicate check looks for the same name the download would save under. Here
     * outputFile is null, so only the URL can supply a missing extension.
     */
    public static void downLoadFile(Context context, String fileName, String originalUrl, String mimeType) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return;
        }

        // A name such as "Unit 1/Notes" becomes "Unit 1@Notes", so it stays a single file name
        // rather than a path.
        String newFileName = fileName.replace("/", "@");
        String expectedFileName = buildDownloadFileName(newFileName, originalUrl, null);
        if (MyDownloadFileStorage.isFileDownloaded(context, expectedFileName)) {
            showDuplicateDownloadDialog(context, fileName, originalUrl, mimeType, expectedFileName);
            return;
        }
        performDownload(context, fileName, originalUrl, mimeType, null);
    }

    /**
     * "Continue" asks storage for a free variant of the expected name and passes it as the target,
     * so performDownload uses it as-is instead of rebuilding the name. "Skip" and "Cancel" do
     * nothing. The message is formatted with a count of 1.
     */
    private static void showDuplicateDownloadDialog(Context context, String fileName, String originalUrl,
            String mimeType, String expectedFileName) {
        List<VerticalActionItem> actions = new ArrayList<>();
        actions.add(new VerticalActionItem(context.getString(R.string.download_batch_duplicate_continue), true, () -> {
            String uniqueFileName = MyDownloadFileStorage.generateAvailableFileName(context, expectedFileName, null);
            performDownload(context, fileName, originalUrl, mimeType, uniqueFileName);
            return Unit.INSTANCE;
        }));
        actions.add(new VerticalActionItem(context.getString(R.string.download_batch_duplicate_skip), false, () -> {
            return Unit.INSTANCE;
        }));
        actions.add(new VerticalActionItem(context.getString(R.string.commonui_cancel), false, () -> {
            return Unit.INSTANCE;
        }));
        DialogUtil.showVerticalActionsDialog(context, context.getString(R.string.download_batch_duplicate_message, 1), actions);
    }

    /**
     * A null or empty targetFileName means the name is derived after the download finishes. The
     * loading dialog is dismissed in both callbacks, and the dialog may be null.
     */
    private static void performDownload(Context context, String fileName, String originalUrl, String mimeType,
            String targetFileName) {
        LoadingDialog dialog = CustomProgressDialog.getMyDialog(context, R.string.update_wait, false);
        if (dialog != null) {
            dialog.show();
        }
        OSSHelper.downloadFile(context, fileName, originalUrl, mimeType, new OSSHelper.OSSCallback() {
            @Override
            public void onSuccess(String outputFile) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                YXTLog.i("教材下载", outputFile);
                String newFileName = fileName.replace("/", "@");
                // The name comes from the sanitized name plus an extension taken from the URL or
                // the real output path. For example, "Unit 1/Notes" with a URL ending in
                // "notes.pdf?t=5" yields "Unit 1@Notes" plus the extension read from "notes.pdf".
                String finalFileName = TextUtils.isEmpty(targetFileName)
                        ? buildDownloadFileName(newFileName, originalUrl, outputFile)
                        : targetFileName;
                copyFile(outputFile, finalFileName, context);
            }

            @Override
            public void onError() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                YXTLog.e("教材下载", "fail");
                HomeworkDialogUtil.showMiniBookDialog(context, false, R.string.updata_error, () -> {
                });
            }
        });
    }

    /**
     * Order of preference: the name's own valid extension, then the URL's, then the output file's.
     * If none is found, the name is returned unchanged, and an empty name is returned as-is.
     */
    public static String buildDownloadFileName(String fileName, String originalUrl, String outputFile) {
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }

        if (!TextUtils.isEmpty(extractExtension(fileName))) {
            return fileName;
        }

        String extension = extractExtension(originalUrl);
        // The output path is consulted only when the URL yields no usable extension.
        if (TextUtils.isEmpty(extension)) {
            extension = extractExtension(outputFile);
        }
        if (TextUtils.isEmpty(extension)) {
            return fileName;
        }

        return fileName + "." + extension;
    }

    /**
     * Every rejected case returns null, never an empty string, so callers only need the isEmpty
     * checks.
     */
    private static String extractExtension(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        String source = value;
        int queryIndex = source.indexOf('?');
        if (queryIndex >= 0) {
            source = source.substring(0, queryIndex);
        }
        // The later of '/' and the platform separator is used, so both URLs and local paths reduce
        // to their last segment, e.g. "b.docx".
        int separatorIndex = Math.max(source.lastIndexOf('/'), source.lastIndexOf(File.separatorChar));
        if (separatorIndex >= 0) {
            source = source.substring(separatorIndex + 1);
        }

        String extension = FileUtils.getFileExtension(source);
        if (TextUtils.isEmpty(extension)) {
            return null;
        }

        extension = extension.trim();
        // Anything longer than 10 characters, or containing a character outside ASCII letters and
        // digits (a space, "%", "-"), is rejected, so stray text is never appended to a name.
        if (extension.length() > 10) {
            return null;
        }
        for (int i = 0; i < extension.length(); i++) {
            char ch = extension.charAt(i);
            if (!((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9'))) {
                return null;
            }
        }
        return extension;
    }

    /**
     * The file is copied into staging before the temporary download is deleted. Images then go to
     * the album, their staged copy is deleted, and they never enter download storage. Other files
     * show the toast only if finalizeDownload returns true.
     */
    private static void copyFile(String src, String fileName, Context context) {
        String stagingFilePath = MyDownloadFileStorage.getStagingDownloadPath(context, fileName);
        FileUtils.copyFile2(src, stagingFilePath);
        FileUtils.deleteFile(new File(src));
        File file = new File(stagingFilePath);
        if (FileUtils.isImageFile(file)) {
            FileUtils.saveImageToAlbum(context, file);
            file.delete();
            ToastUtil.showLong(context, context.getResources().getString(R.string.save_to_album));
        } else if (MyDownloadFileStorage.finalizeDownload(context, fileName)) {
            ToastUtil.showLong(context, context.getResources().getString(R.string.downloadTip));
        }
    }

    /**
     * 不提示下载成功，图片走保存到相册
     */
    public static void copyFileWithoutToast(String src, String fileName) {
        // Uses the application context, so it can be called without an Activity. It follows
        // copyFile's steps but never shows a toast.
        Context applicationContext = MainApplication.getApplication();
        String stagingFilePath = MyDownloadFileStorage.getStagingDownloadPath(applicationContext, fileName);
        FileUtils.copyFile2(src, stagingFilePath);
        FileUtils.deleteFile(new File(src));
        File file = new File(stagingFilePath);
        if (FileUtils.isImageFile(file)) {
            FileUtils.saveImageToAlbum(MainApplication.getApplication(), file);
            file.delete();
        } else {
            MyDownloadFileStorage.finalizeDownload(applicationContext, fileName);
        }
    }

    /**
     * 超过文件大小
     */
    public static boolean isOverFileSize(Context context, Intent data, long fileSize, long maxLimit) {
        // A null Intent counts as within the limit. A missing URI passes size 0 on to the size
        // check along with the resolved MIME type.
        if (data == null) {
            return false;
        }
        String mimeType = data.resolveType(context);
        Uri uri = data.getData();
        long size = 0;
        if (uri != null) {
            size = FileUtils.getFileSize(context, uri);
        }
        return FileUtils.isOverFileSize(size, mimeType, fileSize, maxLimit);
    }

    /**
     * 解析本地文件
     */
    public static List<FileCommon> parseLocalFile(Context context, Intent data) {
        // Returns null for a missing Intent, a missing URI or an empty display name; otherwise the
        // list holds exactly one element.
        if (data == null) {
            return null;
        }
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        String mimeType = data.resolveType(context);
        long size = FileUtils.getFileSize(context, uri);
        // The original display name is read from the first row of the provider's OpenableColumns.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        String filename = null;
        if (cursor != null) {
            try {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0 && cursor.moveToFirst()) {
                    filename = cursor.getString(nameIndex);
                }
            } finally {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(filename)) {
            return null;
        }
        // The content is copied into the "message" folder under the files directory with a random
        // id, keeping the extension, so "photo.jpg" is stored as "<random id>.jpg".
        String fileUrl = MainApplication.getApplication().getFilesDir() + "/message";
        int dotIndex = filename.lastIndexOf(".");
        // Names without an extension get no suffix
        String newFileName = StringUtil.getRandomId() + (dotIndex >= 0 ? filename.substring(dotIndex) : "");
        FileUtils.writeFile(context, uri, fileUrl, newFileName);

        FileCommon fileCommon = new FileCommon();
        fileCommon.setUri(uri);
        // The name keeps the user-visible display name, while the location points to the
        // random-named copy.
        fileCommon.setName(filename);
        fileCommon.setSize(size);
        fileCommon.setCreateTime(System.currentTimeMillis());
        fileCommon.setMimeType(mimeType);
        fileCommon.setUploadState(1);
        fileCommon.setLocation(fileUrl + File.separator + newFileName);
        // A MIME type starting with "video/" gives type 2; everything else gives type 1.
        if (mimeType != null && mimeType.startsWith("video/")) {
            fileCommon.setType(2);
        } else {
            fileCommon.setType(1);
        }
        List<FileCommon> fileList = new ArrayList<>();
        fileList.add(fileCommon);
        return fileList;
    }

}
