/*
 * Writes cmds into info.plist inside dir, creating dir first. Returns false without writing when
 * either is empty, else the result of FileUtils.writeFile.
 */
package cn.briretix.yxt.base.util;

import android.text.TextUtils;

import java.io.File;

import cn.briretix.yxt.util.file.FileUtils;

/** 作业编辑器的 info.plist（页面给出的 cmds JSON）写入作业目录。 */
public class InfoPlistUtil {

    public static boolean writeCmds2(String cmds, String dir) {
        if (TextUtils.isEmpty(cmds) || TextUtils.isEmpty(dir)) {
            return false;
        }
        new File(dir).mkdirs();
        return FileUtils.writeFile(dir + File.separator + "info.plist", cmds, false);
    }
}
