/*
 * Static helpers for a fragment's invite, homework-folder, download and upload-picker features.
 * Homework paths are built under a local "/homework" base directory: parseHomeworkPath turns a
 * JSON array of relative names into absolute paths, keeping only those that stay inside the base
 * once canonicalized, and ensureHomeworkPathList falls back to four default subfolders.
 * resolveMultimediaImagePath then picks an entry from that list by index, so the list order is
 * part of the contract. downloadSourceFile applies the same containment check through
 * isInsideFolder before handing beans to DownloadFileManager, and getPathString builds the JSON
 * description of picked files. saveInvite renders an invite layout into a bitmap for the gallery,
 * and openSystemFiles opens the system picker only while a task has fewer than MAX_UPLOADING
 * uploads in flight.
 */
package cn.briretix.yxt.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.briretix.yxt.base.R;
import cn.briretix.yxt.base.download.DownloadFileBean;
import cn.briretix.yxt.base.download.DownloadFileManager;
import cn.briretix.yxt.base.liveclass.upload.FileProvider;
import cn.briretix.yxt.base.liveclass.upload.UploadFileManager;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.http.bean.filecommon.FileCommon;
import cn.briretix.yxt.util.ObjectUtils;
import cn.briretix.yxt.util.file.FileUtils;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.sp.SpUtil;

import com.briretix.util.BriretixProp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.evtatec.image.picturelib.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragmentUtil {

    public static final String TAG = "BaseFragmentUtil";
    /**
     * Upper bound on in-flight uploads per task; openSystemFiles refuses to open the picker once
     * the provider reports this many or more.
     */
    public static final int MAX_UPLOADING = 5;
    /**
     * Default subfolder names under the homework base, in the order that fixes the indices read by
     * resolveMultimediaImagePath: 0 is the base itself ("."), 1 "cmds", 2 "rcmds", 3 "comment".
     */
    private static final String[] DEFAULT_HOMEWORK_PATH_SEGMENTS = new String[]{"." , "cmds" , "rcmds" , "comment"};

    /**
     * save invite
     * @param context
     * @param res
     */
    public static void saveInvite(Context context, String res) {
     try {
         // Only the first array element is used, and it must carry "groupName" and "code"; a
         // missing key makes getString throw, which ends in the failure toast below.
         JSONObject data = new JSONArray(res).getJSONObject(0);
         View view = View.inflate(context,R.layout.view_invite, null);
         TextView tvTitle = (TextView) view.findViewById(R.id.tv_invite_title);
         TextView tvGroup = (TextView) view.findViewById(R.id.tv_invite_group);
         TextView tvPc =  (TextView) view.findViewById(R.id.tv_invite_pc);
         TextView tvMobile =  (TextView) view.findViewById(R.id.tv_invite_mobile);
         // Title and download URL come from stored preferences, and one OEM build replaces both
         // with fixed values.
         String title = SpUtil.INSTANCE.getStringBriretix("client_name");
         String downloadUrl = SpUtil.INSTANCE.getStringBriretix("client_download_url");
         if (BriretixProp.getOem().equals("yangguan")) {
             title = "示例客户端";
             downloadUrl = "http://download.example/#/root/home/downloadCenter/";
         }
        tvTitle.setText(title);
        tvGroup.setText(context.getString(R.string.invite_title_group, data.getString("groupName")));
        tvPc.setText(context.getString(R.string.invite_pc, downloadUrl, title,  data.getString("code")));
        tvMobile.setText(context.getString(R.string.invite_mobile, downloadUrl, data.getString("code")));


        // Width stays 900 px while height is 550 dp converted to pixels plus 100 px; at density
        // 2.0 that gives a 900 x 1200 bitmap. These same numbers feed measure, layout and the
        // bitmap size before the view is drawn onto the canvas.
        int width = 900, height = 550;
        height = ViewUtil.dp2px(context, height);
        height += 100;
        view.measure(width, height);
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        // The gallery file is named after the group plus ".png", and the boolean result picks the
        // success or failure toast.
        boolean ret = Utils.saveToGallery(context, bitmap,data.getString("groupName") + ".png");
        if (ret) {
            ToastUtil.showToastDialog(context, R.string.group_invite_save_succ);
        } else {
            ToastUtil.showToastDialog(context, R.string.group_invite_save_fail);
        }

     } catch (JSONException e) {
         // Any JSON failure above, including a missing key, lands here; nothing is saved and the
         // failure toast is shown.
         e.printStackTrace();
         ToastUtil.showToastDialog(context, R.string.group_invite_save_fail);
     }

    }
    /**
     * Returns null for empty input, and an empty list when the text is not a JSON array. Each
     * element is appended to the homework base, checked by isInsideFolder, created on disk and
     * then added, so the result keeps array order minus skipped entries. For example,
     * ["cmds","../x"] yields only <base>/cmds.
     */
    public static List<String> parseHomeworkPath(Context context, String path) {
        YXTLog.i(TAG, "Parse homework path. " + path);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        List<String> pathList = new ArrayList<>();
            String baseDirPath = "/homework";
            String baseDir = FileUtils.getLocalInsertedPath(context, baseDirPath);
             try {
                JSONArray array = new JSONArray(path);
                for (int i = 0; i < array.length(); i++) {
                    Object flag = array.get(i);
                    String real = baseDir + File.separator + flag;
                    // Entries such as "../other" resolve outside the base once canonicalized; they
                    // are dropped rather than created.
                    if (!isInsideFolder(baseDir, real)) {
                        YXTLog.e(TAG, "Homework path outside base dir, skipped. " + flag);
                        continue;
                    }
                    FileUtils.createFile(real);
                    pathList.add(real);
                }
            } catch (JSONException e) {
                YXTLog.i(TAG, "Parse homework path exception. " + e);
            }
        return pathList;
    }

    /**
     * A non-empty list comes back unchanged. Otherwise the four default folders are created. A
     * non-null empty list passed in is also filled in place, so callers holding that reference see
     * the paths too; with null input, only the returned new list carries them.
     */
    public static List<String> ensureHomeworkPathList(Context context, List<String> homeworkPathList) {
        if (!ObjectUtils.isEmpty(homeworkPathList)) {
            return homeworkPathList;
        }
        List<String> fallbackList = buildHomeworkPathList(context, DEFAULT_HOMEWORK_PATH_SEGMENTS);
        if (homeworkPathList != null) {
            homeworkPathList.clear();
            homeworkPathList.addAll(fallbackList);
        }
        YXTLog.i(TAG, "ensureHomeworkPathList created default homework paths, size=" + fallbackList.size());
        return fallbackList;
    }

    /**
     * Picks by index from a list laid out like DEFAULT_HOMEWORK_PATH_SEGMENTS: "cmds" reads index
     * 1, "comment" index 3, and any other type index 2. A "comment" request on a list shorter than
     * four falls back to the first entry plus "/comment". A two-entry list with another type gives
     * null.
     */
    public static String resolveMultimediaImagePath(List<String> homeworkPathList, String mainImgType) {
        if (ObjectUtils.isEmpty(homeworkPathList)) {
            return null;
        }
        String imagePath = null;
        if ("cmds".equals(mainImgType)) {
            if (!ObjectUtils.isOutOfBounds(homeworkPathList, 1)) {
                imagePath = homeworkPathList.get(1);
            }
        } else if ("comment".equals(mainImgType)) {
            if (!ObjectUtils.isOutOfBounds(homeworkPathList, 3)) {
                imagePath = homeworkPathList.get(3);
            } else if (!ObjectUtils.isOutOfBounds(homeworkPathList, 0)) {
                imagePath = homeworkPathList.get(0) + "/comment";
            }
        } else if (!ObjectUtils.isOutOfBounds(homeworkPathList, 2)) {
            imagePath = homeworkPathList.get(2);
        }
        // A chosen path is created on disk before it is returned; null is returned as is.
        if (!TextUtils.isEmpty(imagePath)) {
            FileUtils.createFile(imagePath);
        }
        return imagePath;
    }

    /**
     * The root is the first path parsed from the source JSON's "path" field. If source is empty,
     * has no path, or parsing yields nothing usable, BaseUtil.getHomeworkFolderPath supplies it
     * for uploadType. The directory is then created when missing. A source that is not a JSON
     * object throws JSONException to the caller.
     */
    public static String resolveFinishEditorUploadRoot(Context context, String source, String uploadType) throws JSONException {
        String homeworkPath = "";
        if (!TextUtils.isEmpty(source)) {
            homeworkPath = new JSONObject(source).optString("path", "");
        }
        String multimediaPath = null;
        if (!TextUtils.isEmpty(homeworkPath)) {
            List<String> editorPathList = parseHomeworkPath(context, homeworkPath);
            if (editorPathList != null && !editorPathList.isEmpty() && !TextUtils.isEmpty(editorPathList.get(0))) {
                multimediaPath = editorPathList.get(0);
            }
        }
        if (TextUtils.isEmpty(multimediaPath)) {
            multimediaPath = BaseUtil.getHomeworkFolderPath(context, uploadType);
        }
        if (!TextUtils.isEmpty(multimediaPath) && !new File(multimediaPath).isDirectory()) {
            new File(multimediaPath).mkdirs();
        }
        return multimediaPath;
    }

    /**
     * Creates the base homework directory, then one entry per name, returning absolute paths in
     * the given order; unlike parseHomeworkPath, it applies no containment check.
     */
    private static List<String> buildHomeworkPathList(Context context, String[] pathNams) {
        List<String> pathList = new ArrayList<>();
        String baseDirPath = "/homework";
        String baseDir = FileUtils.getLocalInsertedPath(context, baseDirPath);
        FileUtils.createFile(baseDir);
        for (String name : pathNams) {
            String real = baseDir + File.separator + name;
            FileUtils.createFile(real);
            pathList.add(real);
        }
        return pathList;
    }



    /**
     * Builds one DownloadFileBean per element with name, url and a target path made by appending
     * the name to folder with no separator added. Entries whose path leaves folder are skipped,
     * and the rest go to DownloadFileManager in a single call. A JSON error on any element skips
     * that call, so nothing in the batch is downloaded.
     */
    public static void downloadSourceFile(String folder, JSONArray files, DownloadFileManager.DownloadListener downloader) {
        if (null == files) {
            return;
        }

        try {
            List<DownloadFileBean> downloadList = new ArrayList<>();
            for (int i = 0; i < files.length(); i++) {
                JSONObject linkJo = new JSONObject(files.get(i).toString());
                DownloadFileBean linkBean = new DownloadFileBean();
                String name = linkJo.optString("name");
                linkBean.setName(name);
                linkBean.setUrl(linkJo.optString("url"));
                String absolutePath;
                // Names ending in "info.plist" go under a "/zip" subpath: name "/a/info.plist"
                // with folder "/data/x" becomes "/data/x/zip/a/info.plist".
                if (name.endsWith("info.plist")) {
                    absolutePath = folder + "/zip" + name;
                } else {
                    absolutePath = folder + name;
                }
                if (!isInsideFolder(folder, absolutePath)) {
                    YXTLog.e(TAG, "Source file path outside folder, skipped. " + name);
                    continue;
                }
                linkBean.setAbsolutePath(absolutePath);
                if (!TextUtils.isEmpty(absolutePath)) {
                    // The path is cut at its last separator so only the parent directory is passed
                    // to createFile, not the file itself.
                    FileUtils.createFile(absolutePath.substring(0, absolutePath.lastIndexOf(File.separator)));
                }
                downloadList.add(linkBean);
            }
            DownloadFileManager.getInstance().downloadFile(downloadList, downloader);
        } catch (JSONException e) {
            YXTLog.e(TAG, "Parse source file array exception. " + e);
        }
    }

    /**
     * Returns true when base is empty, so no check is made. Both paths are canonicalized, which
     * resolves ".." and symlinks. The target counts as inside when it equals the base or starts
     * with the base plus a separator; the separator keeps "/a/bc" from matching base "/a/b". An
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(String base, String path) {
        if (TextUtils.isEmpty(base)) {
            return true;
        }
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Splits flag on commas and builds one JSON object per path, with double quotes stripped,
     * holding path, type, size and duration, plus name when it is non-empty. All entries share the
     * same name, type and duration. For flag "\"/a.png\",\"/b.png\"" with size 0, each of the two
     * entries gets its own on-disk length. An empty flag returns "".
     */
    public static String getPathString(String name, String flag, String type, long size, long duration) {
        if (TextUtils.isEmpty(flag)) {
            return "";
        }
        String[] pathList = flag.split(",");
        JSONArray paramsJa = new JSONArray();
        for (String p : pathList) {
            p= p.replaceAll("\"", "");
            Map params = new HashMap();
            if (!TextUtils.isEmpty(name)) {
                params.put("name", name);
            }
            params.put("path", p);
            params.put("type", type);
            long resolvedSize = size > 0 ? size : localFileSize(p);
            params.put("size", resolvedSize);
            params.put("duration", duration);
            paramsJa.put(new JSONObject(params));
        }

        return paramsJa.toString();

    }

    /**
     * 获取本地文件大小；非本地文件（网络）时为0
     * @param path
     * @return
     */
    private static long localFileSize(String path) {
        // Paths containing "://" count as remote and get 0, as do local paths that are not regular
        // files; both cases are logged.
        long value = 0;
        if (!TextUtils.isEmpty(path) && !path.contains("://")) { //本地文件
            File file = new File(path);
            if (file.isFile()) {
                value = file.length();
            } else {
                value = 0;
                YXTLog.e(TAG, "getPathString: file not found, size=" + value + ", path=" + path);
            }
        } else {
            YXTLog.e(TAG, "getPathString: not a local file path, size=" + value + ", path=" + path);
        }
        return value;
    }


    /**
     * Empty taskId does nothing. If the upload provider lists MAX_UPLOADING or more files for the
     * task, the limit dialog is shown instead. Otherwise the system file manager opens with the
     * app's MIME type list, and results return to fragment under requestCode. A missing provider
     * counts as no uploads.
     */
    public static void openSystemFiles(Fragment fragment, Context context, int requestCode, String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        List<FileCommon> list = null;
        FileProvider fileProvider = UploadFileManager.getInstance(context).getFileProvider();
        if (fileProvider != null) {
            list = fileProvider.getUploadingFileList(taskId);
        }
        if (!ObjectUtils.isEmpty(list) && list.size() >= MAX_UPLOADING) {
            YxtDialogUtil.showMaxUploadDialog(context);
            return;
        }
        FileUtils.openSystemFileManager(fragment, context.getResources().getStringArray(R.array.file_mime_type), requestCode, "*/*", false);
    }

}
