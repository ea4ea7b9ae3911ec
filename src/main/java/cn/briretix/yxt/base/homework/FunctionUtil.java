/*
 * Turns the page images named in a homework plist into downloads and reports their local paths
 * through ModifyMiniBook. processInfoPlist reads the plist file through BaseInfoPListUtil and
 * builds one DownloadFileBean per name. It hands the batch to the shared DownloadFileManager, and
 * that listener turns success into succeed and failure into fail.
 */
package cn.briretix.yxt.base.homework;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.briretix.yxt.base.download.DownloadFileBean;
import cn.briretix.yxt.base.download.DownloadFileManager;
import cn.briretix.yxt.util.file.FileUtils;

/**
 * Prepares a mini-book for annotation: the page images its plist names are fetched from beside
 * the plist's address (<dir of infoPlistUrl>/cmds/<name>) into <dir>/rcmds.
 */
public class FunctionUtil {

    /**
     * Receives the outcome of processInfoPlist. In succeed, imagePaths[i] is the local file of
     * imageNames[i], and both lists keep the plist's page order.
     */
    public interface ModifyMiniBook {
        void succeed(List<String> imagePaths, List<String> imageNames);

        void fail();
    }

    public static void processInfoPlist(Activity activity, String dir, String infoPlistUrl, String plistPath,
                                        ModifyMiniBook callback) {
        // A missing or unreadable plist gives an empty list here, so it ends in fail below rather
        // than in an exception.
        List<String> names = BaseInfoPListUtil.getImageNamesFromPlist(FileUtils.readFile2(plistPath));
        if (names.isEmpty() || infoPlistUrl == null || !infoPlistUrl.contains("/")) {
            callback.fail();
            return;
        }
        // Keeps everything up to and including the last slash, so x/y/info.plist gives x/y/cmds/.
        // The contains check above ensures lastIndexOf is not -1.
        String base = infoPlistUrl.substring(0, infoPlistUrl.lastIndexOf('/') + 1) + "cmds/";
        List<DownloadFileBean> files = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (String name : names) {
            DownloadFileBean bean = new DownloadFileBean();
            bean.setName(name);
            bean.setUrl(base + name);
            // paths is filled in the same loop as files, so its order matches names.
            String path = dir + File.separator + "rcmds" + File.separator + name;
            bean.setAbsolutePath(path);
            files.add(bean);
            paths.add(path);
        }
        DownloadFileManager.getInstance().downloadFile(files, new DownloadFileManager.DownloadListener() {
            @Override
            public void onSuccess() {
                callback.succeed(paths, names);
            }

            @Override
            public void onFailed(int code, DownloadFileBean bean) {
                callback.fail();
            }

            @Override
            public void onProgress(Integer progress) {
            }
        });
    }
}
