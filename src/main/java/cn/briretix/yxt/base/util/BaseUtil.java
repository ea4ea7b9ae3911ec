/*
 * Path helpers for one homework's folder under the app's inserted-files homework directory. There
 * are also two pass-throughs: one saves the password md5 to SpUtil, and one opens the P403 player
 * in small-window mode. Each path getter goes through getHomeworkFolderPath, so asking for any of
 * them creates the folder.
 */
package cn.briretix.yxt.base.util;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import cn.briretix.yxt.base.p403.WebWrapperUtil;
import cn.briretix.yxt.util.app.YxtAppUtil;
import cn.briretix.yxt.util.file.FileUtils;
import cn.briretix.yxt.util.sp.SpUtil;

/**
 * 作业目录（files/insertedfiles/homework/<目录名>）、密码 md5 与小窗播放。
 */
public class BaseUtil {

    /** 作业目录，不存在时创建。 */
    public static String getHomeworkFolderPath(Context context, String folderName) {
        String path = FileUtils.getLocalInsertedPath(context, "/homework") + File.separator + folderName;
        // The mkdirs result is ignored: an existing folder is fine, and the path is returned
        // either way.
        new File(path).mkdirs();
        return path;
    }

    /** 作业目录下的 info.plist。 */
    public static String getHomeworkPlistPath(Context context, String folderName) {
        return getHomeworkFolderPath(context, folderName) + File.separator + "info.plist";
    }

    /** 作业目录下的草稿信息 draftInfo。 */
    public static String getHomeworkDraftPath(Context context, String folderName) {
        return getHomeworkFolderPath(context, folderName) + File.separator + "draftInfo";
    }

    /** 作业编辑时临时 info.plist 的位置。 */
    public static String getInfoPlistTempPath() {
        // Uses a folder named temp, which sits beside the real homework folders.
        return getHomeworkFolderPath(YxtAppUtil.getContext(), "temp") + File.separator + "info.plist";
    }

    public static void setPwdMd5(String pwdMd5) {
        SpUtil.INSTANCE.setPwdMd5(pwdMd5);
    }

    /** 小窗播放网页给出的地址（P403 播放器页面）。 */
    public static void startSmallWindow(String url) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        // The same intent carries the page's url and the small-window flag to startP403Player.
        intent.putExtra("smallWindow", true);
        WebWrapperUtil.startP403Player(YxtAppUtil.getContext(), intent);
    }
}
